package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonClass

/**
 * The CMS's answer to an upload. The JSON key must be msg. It is required and non-null.
 */
@JsonClass(generateAdapter = true)
data class Acknowledgement(
    val msg: String
)
