/*
 * Robolectric tests that drive MainActivity through TestApp.start, which serves app info as JSON
 * and waits for the fetch to end. They check the saved slider values, the agreement dialog, the
 * update dialog and the share gate on the switches. State is shared through the Settings
 * preferences (sp) and MainActivity's static viewModelMain and resultData, so values a test writes
 * before start are what the activity reads.
 */
package sz.cc

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sz.cc.TestApp.appInfo
import sz.cc.TestApp.sp
import sz.cc.TestApp.start

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Maps each slider id to the preference key it is saved under; mapOf keeps insertion order,
     * which the first test relies on to pair keys, ids and the view model's list by index.
     */
    private val sliders = mapOf(
        R.id.roundIconSizeSlider to "roundIconSize", R.id.roundIconSlider to "roundIcon",
        R.id.squareWidthSlider to "squareWidthSize", R.id.squareHeightSlider to "squareHeightSize",
        R.id.squareRoundSlider to "squareRound"
    )

    /**
     * Null when the fragment tagged UserAgreement is not in the fragment manager, that is never
     * shown or already dismissed.
     */
    private fun MainActivity.agreement() = supportFragmentManager.findFragmentByTag("UserAgreement") as DialogFragment?

    private fun MainActivity.clickInAgreement(id: Int) =
        agreement()!!.requireView().findViewById<android.view.View>(id)!!.performClick()

    /**
     * The !! fails the test when the dialog has no message view.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Null if no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as? AlertDialog

    @Test
    fun mainScreenShowsTheSavedValues() {
        // Keys get 10 to 14 in map order, and commit writes them before start reads them.
        sliders.values.forEachIndexed { i, key -> sp.edit().putInt(key, 10 + i).commit() }
        val activity = start()
        val model = MainActivity.viewModelMain
        val data = listOf(model.roundIconSize, model.roundIcon, model.squareWidthSize, model.squareHeightSize, model.squareRound)
        // Index i pairs slider and LiveData, e.g. squareWidthSlider shows 12f and squareWidthSize
        // holds 12.
        sliders.keys.forEachIndexed { i, id ->
            assertEquals(10f + i, activity.findViewById<Slider>(id)!!.value)
            assertEquals(10 + i, data[i].value)
        }
    }

    @Test
    fun agreementIsAskedUntilAgreed() {
        val activity = start()
        activity.clickInAgreement(R.id.textView3)
        // textView3 opens the agreement URL from appInfo in another activity.
        assertEquals("https://app.example/agreement", shadowOf(activity).nextStartedActivity.dataString)
        activity.clickInAgreement(R.id.bt)
        // Dismissal happens later on the looper, so it runs until the fragment is gone.
        TestApp.idleUntil { activity.agreement() == null }
        assertTrue(sp.getBoolean("UserAgreement", false))
        assertNull(start().agreement())

        // Clearing preferences removes the agreed flag, so the dialog returns; textView8 then
        // finishes the activity.
        sp.edit().clear().commit()
        val leaving = start()
        leaving.clickInAgreement(R.id.textView8)
        assertTrue(leaving.isFinishing)
    }

    @Test
    fun appInfoIsFetchedAndStored() {
        start(Gson().toJson(appInfo(version = "2.0")))
        // start clears resultData first, so this value comes from this fetch.
        assertEquals(appInfo(version = "2.0"), MainActivity.resultData)
    }

    @Test
    fun updateIsOfferedOnlyForAnotherVersion() {
        // Served version 2.0 brings up the update dialog, while the default 1.0 served by start
        // below brings none.
        val activity = start(Gson().toJson(appInfo(version = "2.0")))
        val dialog = latestDialog()!!
        assertEquals("New things", dialog.message())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        val update = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://app.example/new", update.action to update.dataString)

        // Clears recorded dialogs so latestDialog only sees what the next start shows.
        ShadowDialog.reset()
        start()
        assertNull(latestDialog())
    }

    @Test
    fun switchIsGatedUntilSharedEnough() {
        val activity = start()
        val round = activity.findViewById<MaterialSwitch>(R.id.roundSwitch)!!
        // With the default appInfo (switch true, count 1) and no shares yet, the click is refused:
        // the switch stays off and the share dialog appears instead.
        round.performClick()
        assertFalse(round.isChecked)
        val dialog = latestDialog()!!
        assertEquals("Share it first", dialog.message())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        val share = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "com.tencent.mobileqq", "Try it"),
            listOf(share.action, share.type, share.`package`, share.getStringExtra(Intent.EXTRA_TEXT)))
        // Even a cancelled result counts as a share, which raises shareCount to 1 and meets count
        // 1.
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null)
        assertEquals(1, sp.getInt("shareCount", 0))

        // The switch is allowed now; isShowWindow is set asynchronously, and the round switch sets
        // isIconModel to 0.
        round.performClick()
        TestApp.idleUntil { MainActivity.viewModelMain.isShowWindow.value == true }
        assertTrue(round.isChecked)
        assertEquals(0, MainActivity.viewModelMain.isIconModel.value)
    }

    @Test
    fun gateOpensWithoutSharingWhenTheDataSaysSo() {
        // switch false in Share lets the square switch turn on at once, without counting a share.
        val activity = start(Gson().toJson(appInfo(switch = false)))
        val square = activity.findViewById<MaterialSwitch>(R.id.squareSwitch)!!
        square.performClick()
        assertTrue(square.isChecked)
        assertEquals(0, sp.getInt("shareCount", 0))
    }

    @Test
    fun bodyThatIsNotTheJsonLeavesTheGateClosed() {
        // A body Gson cannot read as the app info leaves the switch off, shows no share dialog and
        // keeps the activity open.
        val activity = start("<html>not the app info</html>")
        val round = activity.findViewById<MaterialSwitch>(R.id.roundSwitch)!!
        round.performClick()
        assertFalse(round.isChecked)
        assertNull(latestDialog())
        assertFalse(activity.isFinishing)
    }
}
