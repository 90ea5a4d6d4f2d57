/*
 * Inflates the main screen's layout and looks up its two switches and five sliders once, so
 * callers use fields instead of finding views by id. The layout's root must be a LinearLayout and
 * every id must be under it, otherwise building the binding throws.
 */
package sz.cc.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import sz.cc.R

/**
 * View binding for activity_main.xml, written by hand as the Android Gradle plugin would make it.
 */
class ActivityMainBinding private constructor(val root: LinearLayout) {
    /**
     * Each lookup runs while the binding is built, and requireViewById throws
     * IllegalArgumentException when the id is absent, so a renamed id fails at inflate time rather
     * than at first use.
     */
    val roundSwitch: MaterialSwitch = ViewCompat.requireViewById(root, R.id.roundSwitch)
    val squareSwitch: MaterialSwitch = ViewCompat.requireViewById(root, R.id.squareSwitch)
    val roundIconSizeSlider: Slider = ViewCompat.requireViewById(root, R.id.roundIconSizeSlider)
    val roundIconSlider: Slider = ViewCompat.requireViewById(root, R.id.roundIconSlider)
    val squareWidthSlider: Slider = ViewCompat.requireViewById(root, R.id.squareWidthSlider)
    val squareHeightSlider: Slider = ViewCompat.requireViewById(root, R.id.squareHeightSlider)
    val squareRoundSlider: Slider = ViewCompat.requireViewById(root, R.id.squareRoundSlider)

    companion object {
        // Inflates with attachToParent false so the parent only supplies layout params, then adds
        // the root itself when asked; with a null parent nothing is attached.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, parent, false) as LinearLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
