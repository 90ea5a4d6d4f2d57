/*
 * Sets the switch to the given state, then posts icon model 0 and that same state as the
 * window-visibility flag.
 */
package sz.cc

import com.google.android.material.materialswitch.MaterialSwitch

internal class IconModelZeroAction(
    private val materialSwitch: MaterialSwitch,
    private val checked: Boolean
) : () -> Unit {

    override fun invoke() {
        materialSwitch.isChecked = checked
        MainActivity.viewModelMain.isIconModel.postValue(0)
        MainActivity.viewModelMain.isShowWindow.postValue(checked)
    }
}
