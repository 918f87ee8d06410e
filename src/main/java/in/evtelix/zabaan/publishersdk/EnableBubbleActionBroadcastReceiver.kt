/*
 * Ignores the intent's action and extras: every broadcast delivered here goes straight to
 * forceShow on the bubble manager that UiProvider provides.
 */
package `in`.evtelix.zabaan.publishersdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import `in`.evtelix.zabaan.publishersdk.providers.UiProvider

/**
 * Receives the "Enable screenshot bubble" action of the CONNECTED notification and shows the
 * dismissed bubble again on the current activity.
 */
internal class EnableBubbleActionBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        UiProvider.provideBubbleManager().forceShow()
    }
}
