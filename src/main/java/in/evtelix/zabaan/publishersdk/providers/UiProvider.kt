/*
 * Lazily creates one shared BubbleManager and returns that same instance on every call.
 */
package `in`.evtelix.zabaan.publishersdk.providers

import `in`.evtelix.zabaan.publishersdk.ui.BubbleManager

object UiProvider {
    private val bubbleManager by lazy {
        BubbleManager()
    }
    internal fun provideBubbleManager(): BubbleManager{
        return this.bubbleManager
    }
}
