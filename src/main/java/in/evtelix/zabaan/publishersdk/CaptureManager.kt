/*
 * Captures the current activity's screen and its view hierarchy, then uploads both through the
 * repository while a blocking overlay covers the screen. The upload runs in the activity's
 * lifecycleScope, so only a ComponentActivity can be captured; any other activity just gets a long
 * toast.
 */
package `in`.evtelix.zabaan.publishersdk

import android.app.Activity
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import `in`.evtelix.zabaan.publishersdk.data.PublisherRepository
import `in`.evtelix.zabaan.publishersdk.parsing.ViewTreeParser
import `in`.evtelix.zabaan.publishersdk.ui.BlockingOverlay
import `in`.evtelix.zabaan.publishersdk.util.Logger
import `in`.evtelix.zabaan.publishersdk.util.ScreenshotHelper
import `in`.evtelix.zabaan.publishersdk.util.rootView
import kotlinx.coroutines.launch
import java.io.File

class CaptureManager internal constructor(private val repository: PublisherRepository) {

    @Suppress("DuplicatedCode")
    fun captureScreen(activity: Activity) {
        // take a screenshot for the current screen
        val (screenshotName, screenshotPath) = ScreenshotHelper.takeScreenshot(activity)
        // The view tree is parsed on the caller's thread right after the screenshot and before the
        // coroutine starts, so both describe the same screen state.
        val viewNode = ViewTreeParser.parseViewTree(activity.rootView)
        Logger.error(viewNode.toString())
        if (activity is ComponentActivity) {
            // The job is tied to the activity's lifecycle and is cancelled when that activity is
            // destroyed; the overlay is hidden only after publishScreenshot returns.
            activity.lifecycleScope.launch {
                // show a loading dialog
                BlockingOverlay.show(activity)
                repository.publishScreenshot(
                    viewNode = viewNode,
                    screenshotName = screenshotName,
                    file = File(screenshotPath)
                )
                // hide the loading dialog
                BlockingOverlay.hide(activity)
            }
        } else {
            Toast.makeText(
                activity,
                "Current Activity is not Supported, Please use AppComponentActivity",
                Toast.LENGTH_LONG
            ).show()
        }
    }

}
