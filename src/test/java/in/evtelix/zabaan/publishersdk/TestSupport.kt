package `in`.evtelix.zabaan.publishersdk

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.startup.InitializationProvider
import cms.CmsServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val PAIRING_CODE = "123456"

/**
 * Starts the CMS stand-in and points the SDK at it; call it before the example app is created,
 * from a @BeforeClass.
 */
fun startCms(): CmsServer = CmsServer(PAIRING_CODE).also {
    System.setProperty("zabaan.cms.url", it.start())
}

/** The device's part: create the provider that starts ProcessLifecycleOwner. */
fun startProcessLifecycle() {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
}

/** Runs the main looper until the condition holds, for work that ends on other threads. */
fun waitFor(condition: () -> Boolean) {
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
