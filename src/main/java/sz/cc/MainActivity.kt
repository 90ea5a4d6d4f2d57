package sz.cc

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.drake.net.Get
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import sz.cc.data.ResultData
import sz.cc.data.Update
import sz.cc.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private var binding: ActivityMainBinding? = null
    private var alertDialog: AlertDialog? = null

    companion object {
        /**
         * Reading any of these before it is set throws UninitializedPropertyAccessException.
         */
        lateinit var sp: SharedPreferences
        lateinit var viewModelMain: ViewModelMain
        lateinit var resultData: ResultData

        /**
         * Runs once, when the companion is first loaded.
         */
        init {
            native_clinit()
        }

        @JvmStatic
        private external fun native_clinit()

        // 回调事件的处理在本地代码中实现
        @JvmStatic
        external fun `lambda$made$0`(activity: MainActivity, result: ActivityResult)

        private fun initViewModelMain(owner: ViewModelStoreOwner) {
            // The provider returns the same instance for this owner, so it survives configuration
            // changes.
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
     * Registered as a field, so it exists before the activity starts, as the API requires.
     */
    private val myOnActivityResult = // 注册回调事件
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            `lambda$made$0`(this, it)
        }

    private external fun appUpdate(update: Update)

    private external fun shareDialog()

    private external fun initData()

    // 获取应用信息并检查更新
    private suspend fun CoroutineScope.fetchAppInfo() {
        // Network or parse failures are only printed; resultData then keeps its prior state and
        // appUpdate is skipped.
        try {
            val result = Get<String>("https://app.example/appinfo.php").await()
            val data = Gson().fromJson(result, ResultData::class.java)
            initResultData(data)
            // Runs only after resultData has been set from this response.
            appUpdate(data.update)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected override external fun onCreate(savedInstanceState: Bundle?)

    private external fun shareQQ(text: String)

    private external fun appShare(switchMaterial: MaterialSwitch, setAction: () -> Unit)
}
