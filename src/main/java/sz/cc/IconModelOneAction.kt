/*
 * Sets the switch to the given state, then posts icon model 1 and that same state as the
 * window-visibility flag.
 */
package sz.cc

import com.google.android.material.materialswitch.MaterialSwitch

internal class IconModelOneAction(
    private val materialSwitch: MaterialSwitch,
    private val checked: Boolean
) : () -> Unit {

    override fun invoke() {
        materialSwitch.isChecked = checked
        MainActivity.viewModelMain.isIconModel.postValue(1)
        MainActivity.viewModelMain.isShowWindow.postValue(checked)
    }
}
