/*
 * When the finger lifts, truncates the slider value to Int, posts it to roundIconSize and saves it
 * under the key initData reads.
 */
package sz.cc

import com.google.android.material.slider.Slider

class RoundIconSizeSliderListener : Slider.OnSliderTouchListener {

    override fun onStartTrackingTouch(slider: Slider) = Unit

    override fun onStopTrackingTouch(slider: Slider) {
        val value = slider.value.toInt()
        MainActivity.viewModelMain.roundIconSize.postValue(value)
        MainActivity.sp.edit().putInt("roundIconSize", value).apply()
    }
}
