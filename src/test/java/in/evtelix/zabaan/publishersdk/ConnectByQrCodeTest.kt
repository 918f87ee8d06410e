/*
 * Covers the QR path of CodeScannerActivity: a click on the QR image checks the CAMERA permission
 * and, when granted, starts zxing's CaptureActivity for a result. A scanned PAIRING_CODE must
 * finish the scanner. A cancelled scan must toast and keep it open, and a denied permission must
 * toast a request for the camera.
 */
package `in`.evtelix.zabaan.publishersdk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.ImageView
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import `in`.evtelix.zabaan.publishersdk.ui.CodeScannerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A tap on the QR image asks for the camera, then scans. */
@RunWith(RobolectricTestRunner::class)
class ConnectByQrCodeTest : CmsTest() {

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh scanner, built without
     * startProcessLifecycle.
     */
    private val scanner = Robolectric.buildActivity(CodeScannerActivity::class.java).setup().get()

    private fun tapQrImage() {
        scanner.findViewById<ImageView>(R.id.zzz_qrCodeImageView).performClick()
        // Idles so any work the click posts has run before the shadow activity is queried.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun launchedScan(): Intent {
        // Granted before the click, so it leads straight to a scan instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tapQrImage()
        return shadowOf(scanner).nextStartedActivityForResult.intent
    }

    @Test
    fun grantedLaunchesScannerWhoseCodeConnects() {
        val scan = launchedScan()
        assertEquals(CaptureActivity::class.java.name, scan.component?.className)

        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, PAIRING_CODE))
        waitFor { scanner.isFinishing }
    }

    @Test
    fun cancelledScanShowsCancelled() {
        shadowOf(scanner).receiveResult(launchedScan(), Activity.RESULT_CANCELED, null)
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast())
        assertFalse(scanner.isFinishing)
    }

    @Test
    fun deniedShowsPermissionToast() {
        // No grant here, so the click must end in a permission request.
        tapQrImage()
        val request = shadowOf(scanner).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // The result is delivered by hand, with the request's own code and permissions.
        scanner.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals("Please grant camera permission to use QR code functionality", ShadowToast.getTextOfLatestToast())
    }
}
