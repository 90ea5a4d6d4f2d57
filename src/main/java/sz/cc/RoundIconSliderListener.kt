/*
 * On touch release, the slider value is truncated (7.9 becomes 7), posted to roundIcon and saved
 * to preferences for the next launch.
 */
package sz.cc

import com.google.android.material.slider.Slider

class RoundIconSliderListener : Slider.OnSliderTouchListener {

    override fun onStartTrackingTouch(slider: Slider) = Unit

    override fun onStopTrackingTouch(slider: Slider) {
        val value = slider.value.toInt()
        MainActivity.viewModelMain.roundIcon.postValue(value)
        MainActivity.sp.edit().putInt("roundIcon", value).apply()
    }
}
