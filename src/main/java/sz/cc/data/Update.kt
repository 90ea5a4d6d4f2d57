/*
 * Holds update content text, a URL and a version string.
 */
package sz.cc.data

data class Update(
    val content: String,
    val url: String,
    val version: String
)
