/*
 * On touch release, the truncated slider value goes to squareRound and into preferences, so
 * initData shows it on the next launch.
 */
package sz.cc

import com.google.android.material.slider.Slider

class SquareRoundSliderListener : Slider.OnSliderTouchListener {

    override fun onStartTrackingTouch(slider: Slider) = Unit

    override fun onStopTrackingTouch(slider: Slider) {
        val value = slider.value.toInt()
        MainActivity.viewModelMain.squareRound.postValue(value)
        MainActivity.sp.edit().putInt("squareRound", value).apply()
    }
}
