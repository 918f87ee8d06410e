/*
 * Keeps the activity that is currently resumed in a StateFlow. The value is set on resume and
 * cleared to null on pause, so null means no tracked activity is in the foreground.
 * clearActivityFlow resets the value outside those callbacks.
 */
package `in`.evtelix.zabaan.publishersdk.lifecycle

import android.app.Activity
import `in`.evtelix.zabaan.publishersdk.util.ActivityLifecycleCallbacks
import `in`.evtelix.zabaan.publishersdk.util.Logger
import `in`.evtelix.zabaan.publishersdk.util.className
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScreenTracker : ActivityLifecycleCallbacks {

    /**
     * Holds a strong reference to the activity only while it is resumed.
     */
    private val _activityMutableFlow: MutableStateFlow<Activity?> = MutableStateFlow(null)
    val activityFlow: StateFlow<Activity?> = _activityMutableFlow.asStateFlow()

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        Logger.info("onActivityResumed: ${activity.className}")
        _activityMutableFlow.value = activity
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        Logger.info("onActivityPaused: ${activity.className}")
        // Android pauses the old activity before resuming the next one, so collectors see null
        // briefly between screens.
        _activityMutableFlow.value = null
    }

    fun clearActivityFlow() {
        _activityMutableFlow.value = null
    }
}
