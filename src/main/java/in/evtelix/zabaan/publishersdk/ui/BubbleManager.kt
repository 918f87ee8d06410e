/*
 * Keeps a draggable bubble overlay on top of an activity's root view. show clears any earlier
 * bubble, stores the activity and callback, and inflates the overlay only while the show flag is
 * on. A quick press and release runs the callback; a longer gesture drags the bubble and on
 * release snaps it to the nearer side edge. Releasing it over the delete box turns the flag off
 * and removes the overlay, and only forceShow brings it back from the stored parameters.
 */
package `in`.evtelix.zabaan.publishersdk.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import `in`.evtelix.zabaan.publishersdk.R
import `in`.evtelix.zabaan.publishersdk.util.Logger
import `in`.evtelix.zabaan.publishersdk.util.className
import `in`.evtelix.zabaan.publishersdk.util.rootView

internal class BubbleManager {

    /**
     * Once false, show records its arguments but inflates nothing until forceShow.
     */
    private var show = true
    /**
     * Replayed by forceShow; clear sets it to null, so forceShow after an outside clear shows
     * nothing.
     */
    private var showParams: Pair<Activity, () -> Unit>? = null

    private var rootView: ViewGroup? = null

    fun show(activity: Activity, onClick: () -> Unit) {
        clear()
        showParams = Pair(activity, onClick)
        if (show) {
            activity.rootView.let {
                if (it !is ViewGroup) {
                    error("Root view is not View Group")
                }

                rootView = it

                activity.layoutInflater.inflate(R.layout.bubble_overlay, it)

                touchEventHandler(activity, onClick)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun touchEventHandler(activity: Activity, onClick: () -> Unit) {
        Logger.error("Touch event handler ${activity.className}", null)
        val bubbleOverlay by lazy { activity.findViewById<ConstraintLayout>(R.id.zzz_bubble_overlay) }
        val bubble by lazy { activity.findViewById<CardView>(R.id.zzz_bubble) }
        val deleteBox by lazy { activity.findViewById<ImageView>(R.id.zzz_delete_box) }

        var dX = 0f
        var dY = 0f

        bubble.setOnTouchListener { view: View, event: MotionEvent ->
            Logger.error("Touch listener", null)
            // Time since the press began, e.g. down at 1000 ms and up at 1150 ms gives 150, under
            // 200, so it is a tap.
            val duration = event.eventTime - event.downTime
            // A short press-release counts as a tap on the bubble
            if (event.action == MotionEvent.ACTION_UP && duration < 200L) {
                bubbleOverlay.visibility = View.GONE
                deleteBox.visibility = View.GONE

                onClick()

                bubbleOverlay.visibility = View.VISIBLE

                return@setOnTouchListener true
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Offset from the finger's screen position to the view's; adding it back on
                    // each move keeps the grab point under the finger.
                    dX = view.x - event.rawX
                    dY = view.y - event.rawY

                    deleteBox.visibility = View.VISIBLE
                }

                MotionEvent.ACTION_MOVE -> {
                    view.animate()
                        .x(event.rawX + dX)
                        .y(event.rawY + dY)
                        .setDuration(0)
                        .start()
                }

                MotionEvent.ACTION_UP -> {
                    // Only vertical position is checked: the bubble is dismissed when its top edge
                    // falls within the delete box's height, whatever its x.
                    if (deleteBox.y <= view.y && view.y <= deleteBox.y + deleteBox.height) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

                        bubble.visibility = View.GONE
                        show = false
                        rootView?.removeView(rootView?.findViewById(R.id.zzz_bubble_overlay))
                    }

                    // E.g. with root width 1080, a bubble at x 400 snaps to 0 and one at x 700 to
                    // 1080 minus its width.
                    if (view.x < activity.rootView.width / 2) {
                        view.animate()
                            .x(0f)
                            .y(view.y)
                            .setDuration(0)
                            .start()
                    } else {
                        view.animate()
                            .x(activity.rootView.width - view.width.toFloat())
                            .y(view.y)
                            .setDuration(0)
                            .start()
                    }
                    deleteBox.visibility = View.GONE
                }
            }

            return@setOnTouchListener true
        }
    }

    fun clear() {
        rootView?.removeView(rootView?.findViewById(R.id.zzz_bubble_overlay))
        rootView = null
        showParams = null
    }

    fun forceShow() {
        if (!show) {
            show = true
            showParams?.let { show(it.first, it.second) }
        }
    }
}
