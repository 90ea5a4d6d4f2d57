/*
 * Hosts the settings screen. It loads saved slider values into the shared view model, wires the
 * two icon-model switches and fetches app info from a server in the background. Preferences, the
 * view model and the fetched data live in companion lateinit fields, so the slider listeners and
 * switch actions can reach them statically, and onCreate must set them before anything reads them.
 * Each switch click passes through appShare, which runs the switch's action only once the fetched
 * share rule is met. Shares are counted through the activity-result callback.
 */
package sz.cc

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.drake.net.Get
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sz.cc.data.ResultData
import sz.cc.data.Update
import sz.cc.databinding.ActivityMainBinding
import sz.cc.ui.dialog.UserAgreementDialog

class MainActivity : AppCompatActivity() {

    private var binding: ActivityMainBinding? = null
    private var alertDialog: AlertDialog? = null

    /**
     * Shared with other classes. Reading sp or viewModelMain before onCreate, or resultData before
     * a successful fetch, throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var sp: SharedPreferences
        lateinit var viewModelMain: ViewModelMain
        lateinit var resultData: ResultData

        init {
            native_clinit()
        }

        @JvmStatic
        private fun native_clinit() = Unit

        // 回调事件的处理: each return from the share screen records one share.
        @JvmStatic
        fun onShareResult(activity: MainActivity, result: ActivityResult) {
            // The stored count defaults to 0 and is written back asynchronously by apply().
            // appShare compares this same key against share.count.
            sp.edit().putInt("shareCount", sp.getInt("shareCount", 0) + 1).apply()
        }

        private fun initViewModelMain(owner: ViewModelStoreOwner) {
            viewModelMain = ViewModelProvider(owner)[ViewModelMain::class.java]
        }

        private fun initSharedPreferences(context: Context) {
            sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        }

        fun initResultData(result: ResultData) {
            resultData = result
        }
    }

    /**
     * Registered while the activity is constructed, because the Activity Result API requires
     * registration before the activity starts. shareQQ launches it.
     */
    private val myOnActivityResult = // 注册回调事件
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onShareResult(this, it)
        }

    private fun appUpdate(update: Update) {
        // An equal version string returns early. Any string that differs from the installed
        // versionName, older or newer, shows the update dialog.
        if (update.version == packageManager.getPackageInfo(packageName, 0).versionName) return
        alertDialog = AlertDialog.Builder(this)
            .setMessage(update.content)
            .setPositiveButton(R.string.update) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.url)))
            }
            .show()
    }

    private fun shareDialog() {
        alertDialog = AlertDialog.Builder(this)
            .setMessage(resultData.share.dialogMsg)
            .setPositiveButton(R.string.share) { _, _ -> shareQQ(resultData.share.content) }
            .show()
    }

    private fun initData() {
        // Non-null only after onCreate has inflated the layout, so initData must run after that.
        val binding = binding!!
        // The slider's value in the layout is the default until a value is saved.
        fun join(slider: Slider, key: String, data: MutableLiveData<Int>, listener: Slider.OnSliderTouchListener) {
            // Example: with nothing saved and a layout value of 40.0, value is 40. After the user
            // has saved 55, value is 55.
            val value = sp.getInt(key, slider.value.toInt())
            slider.value = value.toFloat()
            // Assigned directly on the main thread, so the view model holds the value at once. The
            // slider listeners later use postValue.
            data.value = value
            slider.addOnSliderTouchListener(listener)
        }
        join(binding.roundIconSizeSlider, "roundIconSize", viewModelMain.roundIconSize, RoundIconSizeSliderListener())
        join(binding.roundIconSlider, "roundIcon", viewModelMain.roundIcon, RoundIconSliderListener())
        join(binding.squareWidthSlider, "squareWidthSize", viewModelMain.squareWidthSize, SquareWidthSliderListener())
        join(binding.squareHeightSlider, "squareHeightSize", viewModelMain.squareHeightSize, SquareHeightSliderListener())
        join(binding.squareRoundSlider, "squareRound", viewModelMain.squareRound, SquareRoundSliderListener())
        val round = binding.roundSwitch
        val square = binding.squareSwitch
        // isChecked is read when the click runs, after the switch has toggled, so the action gets
        // the new state. appShare may turn the switch back off.
        round.setOnClickListener { appShare(round, IconModelZeroAction(round, round.isChecked)) }
        square.setOnClickListener { appShare(square, IconModelOneAction(square, square.isChecked)) }
    }

    // 获取应用信息并检查更新
    private suspend fun CoroutineScope.fetchAppInfo() {
        try {
            // Any network or parse failure lands in the catch and leaves resultData unset.
            // appShare then keeps the switches off and shows no dialog.
            val result = Get<String>("https://app.example/appinfo.php").await()
            val data = Gson().fromJson(result, ResultData::class.java)
            initResultData(data)
            appUpdate(data.update)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Preferences and the view model must be ready before initData, which reads sp and writes
        // into viewModelMain.
        initSharedPreferences(this)
        initViewModelMain(this)
        initData()
        // A missing key counts as false, so the dialog appears on each launch until the
        // "UserAgreement" preference is true.
        if (!sp.getBoolean("UserAgreement", false)) {
            UserAgreementDialog().show(supportFragmentManager, "UserAgreement")
        }
        // The fetch runs in lifecycleScope, so it is tied to this activity. Until it succeeds,
        // every switch click is refused.
        lifecycleScope.launch { fetchAppInfo() }
    }

    private fun shareQQ(text: String) {
        // setPackage limits the share target to that one app. The result comes back through
        // myOnActivityResult.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mobileqq")
        myOnActivityResult.launch(intent.putExtra(Intent.EXTRA_TEXT, text))
    }

    // The action runs only once the app info has arrived and, while sharing is asked for, only
    // after share.count shares; otherwise the switch goes back off.
    private fun appShare(switchMaterial: MaterialSwitch, setAction: () -> Unit) {
        // resultData is lateinit, so before a successful fetch this access throws and share
        // becomes null.
        val share = try {
            resultData.share
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        // && binds tighter than ||. Example: with share.switch true, share.count 3 and two shares
        // recorded, 2 < 3, so the switch resets and the share dialog opens. After a third share,
        // the action runs. With share.switch false, the action always runs.
        if (share == null || share.switch && sp.getInt("shareCount", 0) < share.count) {
            switchMaterial.isChecked = false
            // No dialog is shown without fetched data, because shareDialog reads resultData.
            if (share != null) shareDialog()
        } else {
            setAction()
        }
    }
}
