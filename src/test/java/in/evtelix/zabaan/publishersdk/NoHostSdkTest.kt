/*
 * Same start as StartTest, but the only notification allowed is the one whose title says the SDK
 * was not found, so without that class on the class path the SDK must post no connect
 * notification.
 */
package `in`.evtelix.zabaan.publishersdk

import android.os.Looper
import `in`.evtelix.zabaan.example.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Run by its own surefire execution, on a class path without com.zabaan.sdk.Zabaan. */
@RunWith(RobolectricTestRunner::class)
class NoHostSdkTest {

    @Test
    fun onlyTheSdkNotFoundNotificationShows() {
        startProcessLifecycle()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Zabaan SDK not found"), notifications().map { it.title() })
    }
}
