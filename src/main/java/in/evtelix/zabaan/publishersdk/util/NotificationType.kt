/*
 * Selects which of the three notification forms NotificationHelper.showNotification builds.
 */
package `in`.evtelix.zabaan.publishersdk.util

internal enum class NotificationType {
    START,
    ERROR,
    CONNECTED
}
