/*
 * Republishes each lifecycle event it receives through a read-only StateFlow, so collectors always
 * see the latest event. The value is null until the first event arrives.
 */
package `in`.evtelix.zabaan.publishersdk.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ApplicationLifecycleObserver : LifecycleEventObserver {

    private val _applicationEventMutableFlow: MutableStateFlow<Lifecycle.Event?> =
        MutableStateFlow(null)
    val applicationEventFlow: StateFlow<Lifecycle.Event?> = _applicationEventMutableFlow.asStateFlow()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // StateFlow skips a value equal to the current one, so the same event delivered twice in a
        // row is not emitted again.
        _applicationEventMutableFlow.value = event
    }
}
