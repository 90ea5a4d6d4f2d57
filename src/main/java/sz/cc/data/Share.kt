/*
 * Holds share text, a count, an on/off switch and a dialog message.
 */
package sz.cc.data

data class Share(
    val content: String,
    val count: Int,
    val switch: Boolean,
    val dialogMsg: String
)
