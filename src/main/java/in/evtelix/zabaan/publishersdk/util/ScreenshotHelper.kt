/*
 * Captures the activity's root view into a bitmap, saves it as a JPEG in the app's private files
 * directory and returns its name and path. The name is the activity's className followed by the
 * className of each visible fragment, with a navigation host replaced by its visible children.
 */
package `in`.evtelix.zabaan.publishersdk.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import androidx.fragment.app.Fragment

import `in`.evtelix.zabaan.publishersdk.model.ScreenshotInfo

import java.io.File
import java.io.FileOutputStream

object ScreenshotHelper {

    fun takeScreenshot(activity: Activity): ScreenshotInfo {
        val view: View = activity.rootView
        val screenshotName = getScreenshotName(activity)

        // The bitmap takes the view's current width and height, and createBitmap throws if either
        // is zero, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)

        // Define the screenshot file name and path
        val screenshotFile = File(activity.filesDir, "$screenshotName.jpeg")

        // Save the screenshot to the file
        FileOutputStream(screenshotFile).use {
            // Quality 100 is the highest JPEG setting, and FileOutputStream overwrites any file of
            // the same name, so repeated captures of one screen keep a single file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            it.flush()
            it.close()
        }

        Logger.info("Screenshot captured for $screenshotName at ${screenshotFile.path}")

        return ScreenshotInfo(
            screenshotName,
            screenshotFile.path
        )
    }

    private fun getScreenshotName(activity: Activity): String {
        val screenNameBuilder = StringBuilder()
        val fragmentNameList = getFragmentNameList(activity)
        screenNameBuilder.append(activity.className)
        // For example, MainActivity with visible fragments Home and Cart gives
        // MainActivity_Home_Cart.
        fragmentNameList.map { "_$it" }.forEach { screenNameBuilder.append(it) }
        return screenNameBuilder.toString()
    }

    private fun getFragmentNameList(activity: Activity): List<String> {
        val fragmentNameList = mutableListOf<String>()
        // Hidden fragments are skipped, and names keep the order of the fragment list.
        activity.fragments.filter { it.isVisible }.forEach { fragment: Fragment ->
            // A navigation host contributes its visible child fragments instead of itself
            if (fragment.className == "NavHostFragment") {
                fragmentNameList.addAll(
                    fragment.childFragments
                        .filter { it.isVisible }
                        .map { it.className }
                )
            } else {
                fragmentNameList.add(fragment.className)
            }
        }
        return fragmentNameList
    }
}
