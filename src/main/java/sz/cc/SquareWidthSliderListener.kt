/*
 * When the finger lifts, truncates the slider value to Int, posts it to squareWidthSize and stores
 * it under the key initData restores.
 */
package sz.cc

import com.google.android.material.slider.Slider

class SquareWidthSliderListener : Slider.OnSliderTouchListener {

    override fun onStartTrackingTouch(slider: Slider) = Unit

    override fun onStopTrackingTouch(slider: Slider) {
        val value = slider.value.toInt()
        MainActivity.viewModelMain.squareWidthSize.postValue(value)
        MainActivity.sp.edit().putInt("squareWidthSize", value).apply()
    }
}
