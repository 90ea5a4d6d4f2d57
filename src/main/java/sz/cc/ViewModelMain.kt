/*
 * Holds the display settings as LiveData reached through MainActivity's companion. The sliders
 * fill the size fields, and the switch actions set the icon model and window visibility.
 */
package sz.cc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ViewModelMain : ViewModel() {

    /**
     * Starts at 0 and is set to 0 or 1 by the switch actions.
     */
    var isIconModel: MutableLiveData<Int> = MutableLiveData(0)
    var roundIconSize: MutableLiveData<Int> = MutableLiveData()
    var roundIcon: MutableLiveData<Int> = MutableLiveData()
    var squareWidthSize: MutableLiveData<Int> = MutableLiveData()
    var squareHeightSize: MutableLiveData<Int> = MutableLiveData()
    var squareRound: MutableLiveData<Int> = MutableLiveData()
    var isShowWindow: MutableLiveData<Boolean> = MutableLiveData()
    var isShowSuspendWindow: MutableLiveData<Boolean> = MutableLiveData()
    var isVisible: MutableLiveData<Boolean> = MutableLiveData()
}
