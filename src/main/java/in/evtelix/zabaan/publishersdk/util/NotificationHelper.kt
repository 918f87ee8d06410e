/*
 * Posts the SDK's status notification in one of three forms, always under one fixed id.
 * showNotification first registers the channel, then builds the start, error or connected form and
 * posts it. Each new post replaces the one already showing. updateNotification rewrites the
 * notification only while this object has recorded it as visible, and cancelNotification removes
 * it and clears that record.
 */
package `in`.evtelix.zabaan.publishersdk.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import `in`.evtelix.zabaan.publishersdk.R
import `in`.evtelix.zabaan.publishersdk.ui.CodeScannerActivity

internal object NotificationHelper {

    private const val CHANNEL_ID = "Zabaan_Publisher_SDK_Channel_Id"
    private const val CHANNEL_NAME = "Zabaan Publisher SDK"
    private const val CHANNEL_DESCRIPTION =
        "Notification channel to show notifications from Zabaan Publisher SDK"

    /**
     * Using one id for every form means notify replaces whatever is shown instead of stacking a
     * second notification.
     */
    private const val NOTIFICATION_ID = 1010101010
    /**
     * Set by showNotification and cleared by cancelNotification; updateNotification does nothing
     * while it is false.
     */
    private var isNotificationVisible = false


    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26. Recreating an existing channel with the same id just
        // updates its name and description, so calling this before every post does not duplicate
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                description = CHANNEL_DESCRIPTION
            }

            val notificationManager = ContextCompat.getSystemService(
                context,
                NotificationManager::class.java
            )

            // The ?. skips channel creation when no NotificationManager is returned.
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun createNotification(context: Context): NotificationCompat.Builder {
        val intent = Intent(context, CodeScannerActivity::class.java).apply {
            // NEW_TASK lets the activity start from outside an activity context, and CLEAR_TASK
            // makes the scanner the only activity in that task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntentFlag = run {
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            // FLAG_IMMUTABLE exists from API 23, so it is added only where the platform defines
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = flags or PendingIntent.FLAG_IMMUTABLE
            }
            flags
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same
        // PendingIntent for this tap target.
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, pendingIntentFlag)

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setOngoing(true)
            .setSmallIcon(R.drawable.zabaan_logo)
            .setContentTitle("Connect To Zabaan CMS")
            .setContentText("Tap the notification to connect your app to Zabaan CMS")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
    }


    /**
     * Not ongoing, so the user can swipe it away, and it has no tap action.
     */
    private fun createErrorNotification(context: Context): NotificationCompat.Builder {

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setOngoing(false)
            .setSmallIcon(R.drawable.zabaan_logo)
            .setContentTitle("Zabaan SDK not found")
            .setContentText("To use Zabaan Publisher SDK please ensure Zabaan SDK is added to the app.")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

    }

    private fun createConnectedNotification(context: Context): NotificationCompat.Builder {
        // Request code 1 keeps this broadcast PendingIntent separate from the scanner's code 0.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            1,
            Intent("in.evtelix.zabaan.publisher.ENABLE_BUBBLE"),
            PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setOngoing(true)
            .setSmallIcon(R.drawable.zabaan_logo)
            .setContentTitle("Connected to CMS")
            .setContentText("You are connected to the project, press the \"Z\" icon to capture the screen")
            .addAction(
                android.R.drawable.ic_menu_camera,
                "Enable screenshot bubble",
                pendingIntent
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
    }

    /**
     * Registers the channel before posting, so the notification has a channel on API 26 and above.
     * The when covers every NotificationType, so a new type needs a new branch here.
     */
    fun showNotification(context: Context, type: NotificationType) {
        createNotificationChannel(context)

        val notificationBuilder = when (type) {
            NotificationType.START -> createNotification(context)
            NotificationType.ERROR -> createErrorNotification(context)
            NotificationType.CONNECTED -> createConnectedNotification(context)

        }

        val notification = notificationBuilder.build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        // Marked visible for every type, including ERROR, which the user can dismiss without this
        // flag changing.
        isNotificationVisible = true
    }

    fun updateNotification(context: Context) {
        // With no visible notification, nothing is posted.
        if (isNotificationVisible.not()) return
        // Keeps the start form's tap intent and ongoing flag and replaces only the title and text.
        // Because it posts under the same id, it overwrites whichever form was showing, including
        // CONNECTED with its action button.
        val notificationBuilder = createNotification(context).apply {
            setContentTitle("Zabaan CMS Connected")
            setContentText("Browse your app and capture the flows that you would like to configure over the CMS")
        }

        val notification = notificationBuilder.build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    fun cancelNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        // Clearing the flag stops later updateNotification calls from posting the notification
        // again.
        isNotificationVisible = false
    }

}
