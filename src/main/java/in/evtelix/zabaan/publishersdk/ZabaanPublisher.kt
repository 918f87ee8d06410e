/*
 * Connects the SDK to an application: construction checks that a required class is on the
 * classpath, then registers a process lifecycle observer and activity callbacks and starts flow
 * collectors. Foreground and background events show or cancel a notification and register or
 * unregister a broadcast receiver. The token flag decides whether a capture bubble follows the
 * tracked activity or is cleared. One instance lives in the companion object; init replaces it and
 * flush tears down its registrations and jobs before dropping it.
 */
package `in`.evtelix.zabaan.publishersdk

import android.app.Application
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import `in`.evtelix.zabaan.publishersdk.data.PublisherRepository
import `in`.evtelix.zabaan.publishersdk.lifecycle.ApplicationLifecycleObserver
import `in`.evtelix.zabaan.publishersdk.lifecycle.ScreenTracker
import `in`.evtelix.zabaan.publishersdk.providers.RepositoryProvider
import `in`.evtelix.zabaan.publishersdk.providers.UiProvider
import `in`.evtelix.zabaan.publishersdk.ui.BubbleManager
import `in`.evtelix.zabaan.publishersdk.util.Logger
import `in`.evtelix.zabaan.publishersdk.util.NotificationHelper
import `in`.evtelix.zabaan.publishersdk.util.NotificationType
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The constructor is private, so the companion's init is the only way to create an instance.
 */
class ZabaanPublisher private constructor(
    private val application: Application
) {

    private val screenTracker = ScreenTracker()
    private val applicationLifecycleObserver = ApplicationLifecycleObserver()
    internal val bubbleManager: BubbleManager
    private val repository: PublisherRepository
    internal val captureManager: CaptureManager
    /**
     * Lazy, so one receiver object is created on the first resume and the same object is
     * registered and unregistered afterwards.
     */
    private val bubbleBroadcastReceiver by lazy { EnableBubbleActionBroadcastReceiver() }
    /**
     * The three jobs are kept so that flushClass can cancel them; activityJob is replaced on each
     * token emission.
     */
    private var eventJob: Job? = null
    private var tokenJob: Job? = null
    private var activityJob: Job? = null

    /**
     * The repository must be assigned before captureManager and initializeLibrary, because both
     * use it and the collectors read it immediately.
     */
    init {
        bubbleManager = UiProvider.provideBubbleManager()
        repository = RepositoryProvider.provideRepository()
        captureManager = CaptureManager(repository)
        initializeLibrary()
    }

    private fun initializeLibrary() {
        // When the class is missing, only an error notification is shown and nothing is
        // registered, so all three jobs stay null.
        if (!isZabaanAvailable()) {
            NotificationHelper.showNotification(application, NotificationType.ERROR)
            return
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(applicationLifecycleObserver)
        application.registerActivityLifecycleCallbacks(screenTracker)
        setupObservers()
    }

    private fun setupObservers() {
        // handle notifications
        eventJob = applicationLifecycleObserver.applicationEventFlow
            .onEach { event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // The receiver is registered on each resume and unregistered on each
                        // pause, so it is registered only while the app is in the foreground.
                        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
                        ContextCompat.registerReceiver(
                            application,
                            bubbleBroadcastReceiver,
                            IntentFilter("in.evtelix.zabaan.publisher.ENABLE_BUBBLE"),
                            ContextCompat.RECEIVER_NOT_EXPORTED
                        )
                        // This reads the token state's current value at resume time, so the
                        // notification matches whether a token already exists.
                        val type = if (repository.isTokenAvailable.value) {
                            NotificationType.CONNECTED
                        } else {
                            NotificationType.START
                        }
                        NotificationHelper.showNotification(application, type)
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        NotificationHelper.cancelNotification(application)
                        application.unregisterReceiver(bubbleBroadcastReceiver)
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        NotificationHelper.cancelNotification(application)
                    }

                    else -> {}
                }
            }
            .launchIn(ProcessLifecycleOwner.get().lifecycleScope)
        // Only a true value shows CONNECTED and wires up the capture bubble; a false one clears it.
        tokenJob = repository.isTokenAvailable
            .onEach { isTokenAvailable ->
                Logger.error("repository token available")
                // Each emission replaces the previous collector of activityFlow, so at most one
                // runs; a null activity clears the bubble.
                activityJob?.cancel()
                if (isTokenAvailable) {
                    NotificationHelper.showNotification(application, NotificationType.CONNECTED)
                    // show the screen capture bubble on the current activity
                    activityJob = screenTracker.activityFlow
                        .onEach { activity ->
                            if (activity != null) {
                                bubbleManager.show(activity) {
                                    captureManager.captureScreen(activity)
                                }
                            } else {
                                bubbleManager.clear()
                            }
                        }
                        .launchIn(ProcessLifecycleOwner.get().lifecycleScope)
                } else {
                    bubbleManager.clear()
                }
            }
            .launchIn(ProcessLifecycleOwner.get().lifecycleScope)
    }

    /**
     * Class.forName returns normally when the class can be loaded, giving true; a
     * ClassNotFoundException gives false.
     */
    private fun isZabaanAvailable(): Boolean {
        return try {
            Class.forName("com.zabaan.sdk.Zabaan")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    private fun flushClass() {
        Logger.error("Inside flush")
        screenTracker.clearActivityFlow()
        // unregister the activity lifecycle callbacks
        application.unregisterActivityLifecycleCallbacks(screenTracker)
        // remove lifecycle observer
        ProcessLifecycleOwner.get().lifecycle.removeObserver(applicationLifecycleObserver)
        // stop the collectors, then drop the bubble and the receiver that they managed
        listOfNotNull(eventJob, tokenJob, activityJob).forEach { it.cancel() }
        bubbleManager.clear()
        // The receiver is registered only between ON_RESUME and ON_PAUSE, so it is unregistered
        // only when the last event was ON_RESUME. Android's unregisterReceiver throws if the
        // receiver is not registered.
        if (applicationLifecycleObserver.applicationEventFlow.value == Lifecycle.Event.ON_RESUME) {
            application.unregisterReceiver(bubbleBroadcastReceiver)
        }
    }

    companion object {
        /**
         * Null before init and after flush.
         */
        private var instance: ZabaanPublisher? = null

        /**
         * Initializes the ZabaanPublisher SDK.
         *
         * @param application The application instance.
         * @param enableLogs Set to `true` to enable SDK logging.
         */
        @JvmStatic
        fun init(application: Application, enableLogs: Boolean = false) {
            Logger.init(enableLogs)
            // All registration happens inside the constructor's init block, so the SDK is active
            // as soon as this assignment completes.
            instance = ZabaanPublisher(application)
        }

        @JvmStatic
        fun flush() {
            // If init was never called, flush does nothing apart from setting the instance to
            // null.
            instance?.flushClass()
            instance = null
        }
    }
}
