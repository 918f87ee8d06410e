/*
 * Token response holding the access token; Moshi generates its adapter.
 */
package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Authentication(
    val accessToken: String
)
