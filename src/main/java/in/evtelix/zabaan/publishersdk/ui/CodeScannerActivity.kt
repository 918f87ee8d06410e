/*
 * Lets the user supply a code either by scanning a QR code or by typing six characters into a pin
 * field, then exchanges it for a token through the repository. Tapping the image asks for camera
 * permission, and granting it opens a QR-only scanner whose result goes to sendToken, the same
 * path the pin field uses. sendToken blocks the screen with an overlay until the repository
 * reports back, then closes the activity on success or shows an error toast.
 */
package `in`.evtelix.zabaan.publishersdk.ui

import android.Manifest
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doOnTextChanged
import androidx.lifecycle.lifecycleScope
import com.chaos.view.PinView
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import `in`.evtelix.zabaan.publishersdk.R
import `in`.evtelix.zabaan.publishersdk.providers.RepositoryProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CodeScannerActivity : AppCompatActivity() {

    private lateinit var qrCodeImageView : ImageView
    private lateinit var secretCodePinView : PinView

    private val repo = RepositoryProvider.provideRepository()

    /**
     * Both launchers are registered in field initializers, so registration happens before the
     * activity starts, which the Activity Result API requires.
     */
    private val scannerLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(ScanContract()) { result ->
        if (result.contents == null) {
            Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "Scanned: " + result.contents, Toast.LENGTH_LONG).show()
            sendToken(result.contents)
        }
    }

    private val permissionsLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        if (it) {
            // Camera permission granted. Show QR scanner
            val options = ScanOptions().apply {
                setOrientationLocked(false)
                setBeepEnabled(false)
                setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                setPrompt("Scan the QR code that is visible on the Zabaan CMS")
            }
            scannerLauncher.launch(options)
        } else {
            Toast.makeText(this, "Please grant camera permission to use QR code functionality", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_scanner)
        findViews()
        setupListeners()
    }

    private fun findViews() {
        qrCodeImageView = findViewById(R.id.zzz_qrCodeImageView)
        secretCodePinView = findViewById(R.id.zzz_secretCodePinView)
    }

    private fun setupListeners() {
        qrCodeImageView.setOnClickListener {
            checkPermissions()
        }

        secretCodePinView.doOnTextChanged { text, start, before, count ->
            if (text?.length == 6) {
                sendToken(text.toString())
            }
        }
    }

    private fun checkPermissions() {
        permissionsLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun sendToken(code: String) {
        lifecycleScope.launch {
            // The overlay stays up until the callback hides it.
            BlockingOverlay.show(this@CodeScannerActivity)
            repo.getToken(code) { success ->
                withContext(Dispatchers.Main) {
                    BlockingOverlay.hide(this@CodeScannerActivity)
                    if (success) {
                        finish()
                    } else {
                        Toast.makeText(this@CodeScannerActivity, "Error connecting to CMS.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
