/*
 * Opens CodeScannerActivity with the intent saved in the single notification the foreground app
 * raises, then types into its PinView. A wrong code must toast an error and keep the screen open.
 * PAIRING_CODE must show the blocker, finish the activity, swap the notification for the connected
 * one and clear the blocker.
 */
package `in`.evtelix.zabaan.publishersdk

import android.os.Looper
import com.chaos.view.PinView
import `in`.evtelix.zabaan.example.MainActivity
import `in`.evtelix.zabaan.publishersdk.ui.CodeScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Six digits typed into the scanner opened from the START notification. */
@RunWith(RobolectricTestRunner::class)
class ConnectByCodeTest : CmsTest() {

    @Test
    fun wrongCodeShowsErrorAndStaysThenRightCodeConnects() {
        startProcessLifecycle()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs pending main-looper work so the notification exists before notifications() reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(notifications().single().contentIntent).savedIntent
        val scanner = Robolectric.buildActivity(CodeScannerActivity::class.java, intent).setup().get()
        val pinView = scanner.findViewById<PinView>(R.id.zzz_secretCodePinView)

        // No button is pressed: setting six digits alone must start the attempt.
        pinView.setText("000000")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error connecting to CMS.", ShadowToast.getTextOfLatestToast())
        assertFalse(scanner.isFinishing)

        pinView.setText(PAIRING_CODE)
        assertNotNull(scanner.findViewById(R.id.zzz_publisher_blocker))
        waitFor { scanner.isFinishing }
        assertEquals("Connected to CMS", notifications().single().title())
        assertNull(scanner.findViewById(R.id.zzz_publisher_blocker))
    }
}
