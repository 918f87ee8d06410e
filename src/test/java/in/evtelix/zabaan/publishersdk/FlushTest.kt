/*
 * Connects, calls flush() and checks three things. The overlay leaves the current activity, a new
 * MainActivity gets none, and backgrounding the app leaves the connected notification as the only
 * one, unchanged.
 */
package `in`.evtelix.zabaan.publishersdk

import android.os.Looper
import `in`.evtelix.zabaan.example.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** flush() stops the SDK following the app. */
@RunWith(RobolectricTestRunner::class)
class FlushTest : CmsTest() {

    @Test
    fun flushClearsBubbleAndStopsFollowingActivitiesAndLifecycle() {
        startProcessLifecycle()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup()
        connect()
        assertNotNull(host.get().findViewById(R.id.zzz_bubble_overlay))

        ZabaanPublisher.flush()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(host.get().findViewById(R.id.zzz_bubble_overlay))

        val next = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(next.get().findViewById(R.id.zzz_bubble_overlay))
        // Stopping both activities backgrounds the process; ProcessLifecycleOwner reports ON_STOP
        // only after a short delay, so a second of idling lets it through before the notifications
        // are read.
        host.pause().stop()
        next.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("Connected to CMS"), notifications().map { it.title() })
    }
}
