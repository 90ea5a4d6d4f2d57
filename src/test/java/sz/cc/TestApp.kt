package sz.cc

import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.job
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sz.cc.data.ResultData
import sz.cc.data.Share
import sz.cc.data.Update

/** Starts MainActivity as the host does, with its app info served on 127.0.0.1. */
object TestApp {
    private var server: HttpServer? = null

    val sp get() = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0)

    fun appInfo(switch: Boolean = true, count: Int = 1, version: String = "1.0") = ResultData(
        Share("Try it", count, switch, "Share it first"),
        Update("New things", "https://app.example/new", version),
        "https://app.example/agreement"
    )

    /** Serves [body], forgets the app info of an earlier test and waits until fetchAppInfo ends. */
    fun start(body: String = Gson().toJson(appInfo())): MainActivity {
        server?.stop(0)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.toByteArray()) } }
            start()
        }
        System.setProperty("net.host", "http://127.0.0.1:${server!!.address.port}")
        MainActivity::class.java.getDeclaredField("resultData").apply { isAccessible = true }.set(null, null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitAppInfo(activity)
        return activity
    }

    /** Runs the main looper until the activity's fetchAppInfo has ended, however it ended. */
    fun awaitAppInfo(activity: MainActivity) = idleUntil { activity.lifecycleScope.coroutineContext.job.children.none() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleUntil(done: () -> Boolean) {
        repeat(250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
