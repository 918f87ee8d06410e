/*
 * Dismisses the bubble on the delete box, then fires the only action of the single connected
 * notification; its broadcast must put the overlay back on the same activity.
 */
package `in`.evtelix.zabaan.publishersdk

import android.graphics.PointF
import android.os.Looper
import android.view.View
import `in`.evtelix.zabaan.example.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The CONNECTED notification's action brings a dismissed bubble back. */
@RunWith(RobolectricTestRunner::class)
class EnableBubbleTest : CmsTest() {

    @Test
    fun enableBubbleActionShowsDismissedBubbleAgain() {
        startProcessLifecycle()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        connect()
        drag(activity.findViewById(R.id.zzz_bubble)) {
            activity.findViewById<View>(R.id.zzz_delete_box).let { PointF(it.x, it.y) }
        }
        assertNull(activity.findViewById(R.id.zzz_bubble_overlay))

        // single() fails the test if the notification has no action or more than one.
        val action = notifications().single().actions.single()
        assertEquals("Enable screenshot bubble", action.title)
        action.actionIntent.send()
        // Idling delivers the broadcast and runs what it posts before the overlay is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.findViewById(R.id.zzz_bubble_overlay))
    }
}
