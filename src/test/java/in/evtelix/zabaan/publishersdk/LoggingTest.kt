/*
 * Expects the first run to log, so init with enableLogs true must already have run before the
 * test. Calling init again with false must silence both the SDK's own activity callbacks and the
 * logging helpers.
 */
package `in`.evtelix.zabaan.publishersdk

import `in`.evtelix.zabaan.example.MainActivity
import `in`.evtelix.zabaan.publishersdk.util.e
import `in`.evtelix.zabaan.publishersdk.util.i
import `in`.evtelix.zabaan.publishersdk.util.log
import `in`.evtelix.zabaan.publishersdk.util.v
import `in`.evtelix.zabaan.publishersdk.util.w
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The SDK logs only when init was given enableLogs = true. */
@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    /**
     * Compares only message text, read from ShadowLog under the ZabaanPublisher tag.
     */
    private fun logLines(): List<String> = ShadowLog.getLogsForTag("ZabaanPublisher").map { it.msg }

    private fun logThroughSdkAndHelpers() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        i { "info" }
        v { "verbose" }
        log { "log" }
        w { "warn" }
        e({ "error" })
    }

    @Test
    fun logsWhenEnabledAndNotWhenDisabled() {
        logThroughSdkAndHelpers()
        assertTrue(logLines().contains("onActivityResumed: MainActivity"))
        // The five helpers must log in call order as the last five lines.
        assertEquals(listOf("info", "verbose", "log", "warn", "error"), logLines().takeLast(5))

        ShadowLog.clear()
        ZabaanPublisher.init(RuntimeEnvironment.getApplication(), enableLogs = false)
        logThroughSdkAndHelpers()
        assertEquals(emptyList<String>(), logLines())
    }
}
