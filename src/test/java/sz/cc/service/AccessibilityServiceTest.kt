/*
 * Checks the overlay windows AccessibilityService adds in answer to MainActivity's switches and
 * sliders. Each test starts the app with the share gate off, creates the service and reads the
 * shadow of its window manager to list the views it added. Clicks run the main looper so observers
 * act before assertions, and synthetic touch events drag overlays. Positions and sizes are checked
 * both on the window and in the Settings preferences, which carry them to the next showing.
 */
package sz.cc.service

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.google.android.material.internal.ViewUtils
import com.google.android.material.slider.Slider
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import sz.cc.MainActivity
import sz.cc.R
import sz.cc.TestApp
import sz.cc.TestApp.sp

@RunWith(RobolectricTestRunner::class)
class AccessibilityServiceTest {
    private lateinit var activity: MainActivity
    private lateinit var windows: ShadowWindowManagerImpl

    @Before
    fun startAppAndService() {
        // switch false skips the share gate, so every click toggles a switch.
        activity = TestApp.start(Gson().toJson(TestApp.appInfo(switch = false)))
        val service = Robolectric.buildService(AccessibilityService::class.java).create().startCommand(0, 1).get()
        // The shadow records views added to the service's window manager, so overlays can be read
        // back.
        windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        // Lets the view model's observers add or remove windows before the test looks.
        TestApp.idle()
    }

    private fun overlays() = windows.views.filter {
        (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
    }

    /**
     * single() fails when no overlay or more than one is showing, so each use also checks that
     * exactly one is present.
     */
    private fun overlay() = overlays().single()

    private fun View.position() = (layoutParams as WindowManager.LayoutParams).let { it.x to it.y }

    /**
     * Each triple is action, x, y; events go straight to the view without the looper.
     */
    private fun View.touch(vararg events: Triple<Int, Float, Float>) = events.forEach { (action, x, y) ->
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0).apply { setLocation(x, y) })
    }

    /**
     * Presses at (100,100), moves halfway, then moves and lifts at the full offset; for x 30 and y
     * 50 it ends at (130,150), which should move the overlay by (30,50).
     */
    private fun drag(view: View, x: Float, y: Float) = view.touch(
        Triple(MotionEvent.ACTION_DOWN, 100f, 100f), Triple(MotionEvent.ACTION_MOVE, 100f + x / 2, 100f + y / 2),
        Triple(MotionEvent.ACTION_MOVE, 100f + x, 100f + y), Triple(MotionEvent.ACTION_UP, 100f + x, 100f + y)
    )

    @Test
    fun roundSwitchShowsThreeCardsAsAnOverlay() {
        click(R.id.roundSwitch)
        val view = overlay()
        listOf(R.id.root, R.id.card1, R.id.card2, R.id.card3).forEach { assertNotNull(view.findViewById(it)) }
    }

    @Test
    fun squareSwitchShowsOneCard() {
        click(R.id.squareSwitch)
        assertNotNull(overlay().findViewById(R.id.card1))
        assertNull(overlay().findViewById(R.id.card2))
    }

    @Test
    fun releasedSliderResizesTheShowingOverlay() {
        click(R.id.roundSwitch)
        val slider = activity.findViewById<Slider>(R.id.roundIconSizeSlider)!!
        // Pressing and lifting at 80% of the width sets a value above 24, and the release saves it
        // under roundIconSize and sizes card3 to that many dp in pixels.
        val y = slider.height / 2f
        slider.touch(Triple(MotionEvent.ACTION_DOWN, slider.width * 0.8f, y), Triple(MotionEvent.ACTION_UP, slider.width * 0.8f, y))
        TestApp.idle()
        val size = slider.value.toInt()
        assertTrue(size > 24)
        assertEquals(size, sp.getInt("roundIconSize", 0))
        assertEquals(ViewUtils.dpToPx(activity, size).toInt(), overlay().findViewById<View>(R.id.card3)!!.layoutParams.width)
    }

    @Test
    fun dragMovesTheOverlayAndTheNextShowingStartsThere() {
        click(R.id.squareSwitch)
        drag(overlay(), 30f, 50f)
        // The drag offset becomes the window's x and y and is saved under the square style's own
        // keys.
        assertEquals(30 to 50, overlay().position())
        assertEquals(30 to 50, sp.getInt("showWindow2X", 0) to sp.getInt("showWindow2Y", 0))
        // Turning the switch off and on again shows the overlay at the saved position.
        click(R.id.squareSwitch)
        click(R.id.squareSwitch)
        assertEquals(30 to 50, overlay().position())
    }

    @Test
    fun anotherStyleTakesThePlaceOfTheShowingOne() {
        click(R.id.roundSwitch)
        click(R.id.squareSwitch)
        // Only one overlay remains and it lacks card2, so the round overlay was removed.
        assertNull(overlay().findViewById(R.id.card2))
    }

    @Test
    fun offRemovesTheOverlayOtherModesShowNothingAndEachStyleKeepsItsPosition() {
        click(R.id.roundSwitch)
        drag(overlay(), -20f, 10f)
        click(R.id.roundSwitch)
        assertTrue(overlays().isEmpty())
        // Turning the overlay off also drops its observer of the size LiveData.
        assertFalse(MainActivity.viewModelMain.roundIconSize.hasObservers())

        click(R.id.squareSwitch)
        // Square keeps its own position (0,0) while round's drag was saved apart, and round comes
        // back at (-20,10).
        assertEquals(0 to 0, overlay().position())
        click(R.id.squareSwitch)
        click(R.id.roundSwitch)
        assertEquals(-20 to 10, overlay().position())
        click(R.id.roundSwitch)

        // Setting the values directly: mode 2 with show true adds no overlay.
        MainActivity.viewModelMain.isIconModel.value = 2
        MainActivity.viewModelMain.isShowWindow.value = true
        assertTrue(overlays().isEmpty())
    }
}
