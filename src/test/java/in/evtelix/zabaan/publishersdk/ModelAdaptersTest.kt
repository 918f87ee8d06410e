/*
 * Plain JUnit with no Android runtime: one Moshi instance and the generated adapters of ViewNode,
 * Authentication and Acknowledgement. Values must survive toJson then fromJson unchanged. A
 * dropped or null key must throw JsonDataException, as Moshi's Kotlin codegen does for required
 * non-null properties.
 */
package `in`.evtelix.zabaan.publishersdk

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import `in`.evtelix.zabaan.publishersdk.model.Acknowledgement
import `in`.evtelix.zabaan.publishersdk.model.Authentication
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.model.ViewNodeJsonAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The Moshi adapters of model/: round trip, and a missing or null key rejected. */
class ModelAdaptersTest {

    private val moshi = Moshi.Builder().build()
    private val viewNodeAdapter = ViewNodeJsonAdapter(moshi)
    private val authenticationAdapter = moshi.adapter(Authentication::class.java)
    private val acknowledgementAdapter = moshi.adapter(Acknowledgement::class.java)

    /**
     * The leaf's second and last arguments serialize as string_id and adapter_position, the keys
     * the rejection tests edit.
     */
    private val leaf = ViewNode(7, "title", 1.5f, 2f, 30, 40, emptyList(), true, false, "TextView", 3)
    private val tree = ViewNode(-1, "no-id", 0f, 0f, 320, 480, listOf(leaf), false, true, "FrameLayout", -1)

    @Test
    fun roundTrip() {
        assertEquals(tree, viewNodeAdapter.fromJson(viewNodeAdapter.toJson(tree)))
        assertEquals(Authentication("t"), authenticationAdapter.fromJson(authenticationAdapter.toJson(Authentication("t"))))
        // Unknown keys, even a nested object, are skipped rather than rejected.
        assertEquals(Acknowledgement("ok"), acknowledgementAdapter.fromJson("""{"msg": "ok", "id": {"a": 1}}"""))
    }

    @Test
    fun missingKeyIsRejected() {
        // Removes the key with its leading comma so the JSON stays valid. This needs
        // adapter_position not to be the first key, and Moshi's compact output, which has no
        // spaces.
        val json = viewNodeAdapter.toJson(leaf).replace(""","adapter_position":3""", "")
        assertThrows(JsonDataException::class.java) { viewNodeAdapter.fromJson(json) }
        assertThrows(JsonDataException::class.java) { authenticationAdapter.fromJson("{}") }
        assertThrows(JsonDataException::class.java) { acknowledgementAdapter.fromJson("{}") }
    }

    @Test
    fun nullKeyIsRejected() {
        val json = viewNodeAdapter.toJson(leaf).replace(""""string_id":"title"""", """"string_id":null""")
        assertThrows(JsonDataException::class.java) { viewNodeAdapter.fromJson(json) }
        assertThrows(JsonDataException::class.java) { authenticationAdapter.fromJson("""{"accessToken": null}""") }
        assertThrows(JsonDataException::class.java) { acknowledgementAdapter.fromJson("""{"msg": null}""") }
    }
}
