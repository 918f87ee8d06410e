/*
 * Connects so the bubble shows on MainActivity, then drags it twice. A drop at three quarters of
 * the width must snap it to the right edge at the dropped height. A drop on the delete box must
 * remove the overlay, and a MainActivity created afterwards must not get it back.
 */
package `in`.evtelix.zabaan.publishersdk

import android.graphics.PointF
import android.view.View
import `in`.evtelix.zabaan.example.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The bubble dragged elsewhere snaps to a side; dropped on the delete box it goes. */
@RunWith(RobolectricTestRunner::class)
class DismissBubbleTest : CmsTest() {

    @Test
    fun dragSnapsToNearerSideAndDropOnDeleteBoxDismisses() {
        startProcessLifecycle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        connect()
        val bubble = activity.findViewById<View>(R.id.zzz_bubble)
        val screen = activity.window.decorView

        drag(bubble) { PointF(screen.width * 0.75f, screen.height / 3f) }
        // x ends at screen width minus bubble width, so the bubble's right edge meets the screen's
        // right edge.
        assertEquals(screen.width - bubble.width.toFloat(), bubble.x)
        assertEquals(screen.height / 3f, bubble.y)
        assertNotNull(activity.findViewById(R.id.zzz_bubble_overlay))

        drag(bubble) { activity.findViewById<View>(R.id.zzz_delete_box).let { PointF(it.x, it.y) } }
        assertNull(activity.findViewById(R.id.zzz_bubble_overlay))

        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(next.findViewById(R.id.zzz_bubble_overlay))
    }
}
