/*
 * Runs a capture end to end: the process lifecycle starts, MainActivity is created and the SDK is
 * paired with the CmsServer before a synthetic tap on the bubble. Exactly one upload must arrive,
 * matching the JPEG left in filesDir and holding a view tree without the bubble. A tap on a plain
 * Activity must then be refused with a toast and add nothing.
 */
package `in`.evtelix.zabaan.publishersdk

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.squareup.moshi.Moshi
import `in`.evtelix.zabaan.example.MainActivity
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.model.ViewNodeJsonAdapter
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Once connected, a tap on the bubble of the example's screen uploads it. */
@RunWith(RobolectricTestRunner::class)
class CaptureTest : CmsTest() {

    @Test
    fun tapOnBubbleUploadsExampleScreenAndNotAPlainActivity() {
        startProcessLifecycle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        connect()

        // The blocker must appear at the tap and be gone by the time the upload is recorded;
        // waitFor keeps the main looper running meanwhile.
        tap(activity.findViewById(R.id.zzz_bubble))
        assertNotNull(activity.findViewById(R.id.zzz_publisher_blocker))
        waitFor { cms.uploads.isNotEmpty() && activity.findViewById<View>(R.id.zzz_publisher_blocker) == null }

        val upload = cms.uploads.single()
        assertEquals("MainActivity", upload.identifier)
        assertEquals("MainActivity.jpeg", upload.screenshotName)
        assertEquals("1", upload.version)
        // The uploaded bytes must equal the file the SDK wrote under filesDir, and begin with FF
        // D8, the JPEG start-of-image marker.
        val file = File(activity.filesDir, "MainActivity.jpeg")
        assertArrayEquals(file.readBytes(), upload.screenshot)
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), upload.screenshot.copyOf(2))
        val tree = ViewNodeJsonAdapter(Moshi.Builder().build()).fromJson(upload.metadataJson)!!
        val names = flatten(tree).map { it.viewName }
        assertTrue(names.containsAll(listOf("TextView", "Button")))
        // No node of the SDK's own bubble may appear, matched by string id prefix.
        assertTrue(flatten(tree).none { it.stringId.startsWith("zzz_bubble") })

        val plain = Robolectric.buildActivity(Activity::class.java).setup().get()
        tap(plain.findViewById(R.id.zzz_bubble))
        assertEquals(
            "Current Activity is not Supported, Please use AppComponentActivity",
            ShadowToast.getTextOfLatestToast()
        )
        // The refused tap must leave the upload count at one.
        assertEquals(1, cms.uploads.size)
    }

    /**
     * Depth-first, each parent before its children.
     */
    private fun flatten(node: ViewNode): List<ViewNode> = listOf(node) + node.children.flatMap(::flatten)

    /**
     * A down and an up 50 ms apart at the same point (10, 10), with no move between them.
     */
    private fun tap(view: View) {
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }
}
