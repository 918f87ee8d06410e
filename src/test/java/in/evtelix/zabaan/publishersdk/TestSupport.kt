/*
 * Shared helpers for the Robolectric tests. startCms and CmsTest bring up a CmsServer and set
 * zabaan.cms.url before the SDK reads it. startProcessLifecycle, connect and drag play the parts
 * of the device, the pairing screen and a finger. Work the SDK posts to the main looper becomes
 * visible only through the explicit idles here and in waitFor.
 */
package `in`.evtelix.zabaan.publishersdk

import android.app.Notification
import android.app.NotificationManager
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.startup.InitializationProvider
import cms.CmsServer
import `in`.evtelix.zabaan.publishersdk.providers.RepositoryProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The only code CmsServer accepts; any other gets an error response.
 */
const val PAIRING_CODE = "123456"

/** Starts the CMS stand-in and points the SDK at it, before the SDK builds its client. */
fun startCms(): CmsServer = CmsServer(PAIRING_CODE).also {
    System.setProperty("zabaan.cms.url", it.start())
}

/** Base of the tests that talk to the CMS stand-in: it starts before the example app does. */
abstract class CmsTest {
    companion object {
        /**
         * Static across all CmsTest subclasses; each test class sets it before its first test and
         * shuts it down after its last.
         */
        lateinit var cms: CmsServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            cms = startCms()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = cms.shutdown()
    }
}

/** The device's part: create the provider that starts ProcessLifecycleOwner. */
fun startProcessLifecycle() {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
}

/** Runs the main looper until the condition holds, for work that ends on other threads. */
fun waitFor(condition: () -> Boolean) {
    // Ten-second deadline; each pass idles the main looper, then sleeps 10 ms so work on other
    // threads can progress.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun notifications(): List<Notification> = shadowOf(
    RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
).allNotifications

fun Notification.title(): String? = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

/** Connects with the pairing code, as CodeScannerActivity does, and lets the bubble show. */
fun connect() {
    // runBlocking waits for getToken, and its callback is ignored; the idle then runs what it left
    // on the main looper.
    runBlocking { RepositoryProvider.provideRepository().getToken(PAIRING_CODE) {} }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Presses the bubble, drags it to the point that [to] gives once it is pressed, and lets go. */
fun drag(bubble: View, to: () -> PointF) {
    val down = SystemClock.uptimeMillis()
    bubble.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bubble.x, bubble.y, 0))
    shadowOf(Looper.getMainLooper()).idle()
    val point = to()
    bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, point.x, point.y, 0))
    // Each idleFor advances the main looper's clock by 100 ms and runs whatever came due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    bubble.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, point.x, point.y, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
