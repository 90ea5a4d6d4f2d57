/*
 * Groups share settings, update details and the agreement URL in one value.
 */
package sz.cc.data

data class ResultData(
    val share: Share,
    val update: Update,
    val agreementUrl: String
)
