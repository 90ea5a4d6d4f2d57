package sz.cc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.view.children
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import sz.cc.service.AccessibilityService

/**
 * The app's start, which the README's command runs; not a test, so its name keeps `mvn test` from
 * running it. Robolectric does the host's part: it launches MainActivity, which fetches its app
 * info from wherever net.host points, and starts AccessibilityService as Android does once the
 * user turns it on. Then it prints the texts on the screen and saves each window as a PNG file
 * under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Robolectric.buildService(AccessibilityService::class.java).create().startCommand(0, 1)
        TestApp.awaitAppInfo(activity)
        show("activity", activity.window.decorView)
        ShadowDialog.getShownDialogs().filter { it.isShowing }
            .forEachIndexed { i, dialog -> show("dialog${i + 1}", dialog.window!!.decorView) }
    }

    private fun show(name: String, view: View) {
        val file = File("target/$name.png")
        println("$name ($file):")
        texts(view).filter { it.isNotBlank() }.forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is CompoundButton -> listOf("${view.text}: ${if (view.isChecked) "on" else "off"}")
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }
}
