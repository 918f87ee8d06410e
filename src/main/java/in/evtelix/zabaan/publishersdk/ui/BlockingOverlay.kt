/*
 * Inflates a blocking overlay layout into an activity's root view and later removes the view
 * carrying the blocker id from that root.
 */
package `in`.evtelix.zabaan.publishersdk.ui

import android.app.Activity
import android.view.ViewGroup
import `in`.evtelix.zabaan.publishersdk.R
import `in`.evtelix.zabaan.publishersdk.util.rootView

internal object BlockingOverlay {
    fun show(activity: Activity) {
        activity.layoutInflater.inflate(R.layout.blocking_overlay, activity.rootView as ViewGroup)
    }

    fun hide(activity: Activity) {
        (activity.rootView as ViewGroup).removeView(activity.findViewById(R.id.zzz_publisher_blocker))
    }
}
