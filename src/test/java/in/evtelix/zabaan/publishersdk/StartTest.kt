/*
 * Without a CmsServer it checks only what happens before pairing. In the foreground the single
 * notification must open CodeScannerActivity, and a receiver for ENABLE_BUBBLE must be registered.
 * Once the activity stops and the process goes to the background, both must be gone.
 */
package `in`.evtelix.zabaan.publishersdk

import android.os.Looper
import `in`.evtelix.zabaan.example.MainActivity
import `in`.evtelix.zabaan.publishersdk.ui.CodeScannerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK started by the example app, with the host SDK present. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun foregroundShowsConnectNotificationOpeningScannerAndBackgroundCancelsIt() {
        startProcessLifecycle()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val start = notifications().single()
        assertEquals("Connect To Zabaan CMS", start.title())
        val opened = shadowOf(start.contentIntent).savedIntent
        assertEquals(CodeScannerActivity::class.java.name, opened.component?.className)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // registeredReceivers lists only receivers registered at runtime, so this proves a dynamic
        // registration.
        assertTrue(app.registeredReceivers.any { it.intentFilter.hasAction(ENABLE_BUBBLE) })

        host.pause().stop()
        // ProcessLifecycleOwner delays ON_STOP briefly, so one second of idling lets it arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(notifications().isEmpty())
        assertTrue(app.registeredReceivers.none { it.intentFilter.hasAction(ENABLE_BUBBLE) })
    }

    private companion object {
        const val ENABLE_BUBBLE = "in.evtelix.zabaan.publisher.ENABLE_BUBBLE"
    }
}
