/*
 * Uses a plain Application so ZabaanPublisher.init never runs; the test passes as long as flush()
 * returns without throwing.
 */
package `in`.evtelix.zabaan.publishersdk

import android.app.Application
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Before any init, flush() does nothing (an app that never started the SDK). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlushBeforeInitTest {

    @Test
    fun flushBeforeInitDoesNothing() {
        ZabaanPublisher.flush()
    }
}
