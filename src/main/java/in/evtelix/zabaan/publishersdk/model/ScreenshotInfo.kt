/*
 * Pairs a screenshot's name with its storage path as an immutable value.
 */
package `in`.evtelix.zabaan.publishersdk.model

data class ScreenshotInfo(
    val screenshotName: String,
    val screenshotPath: String
)
