/*
 * Converts between JSON objects and Authentication using Moshi, with one required string field,
 * accessToken. fromJson walks the object's names, stores accessToken when its name matches and
 * skips every other name. toJson writes only accessToken. Neither method accepts null.
 */
package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuthenticationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Authentication>() {
  /**
   * With these options, selectName returns 0 for accessToken and -1 for anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessToken")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "accessToken")

  /**
   * The capacity matches the output: "GeneratedJsonAdapter(" is 21 characters, "Authentication" is
   * 14 and ")" is 1, for 36 in total.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("Authentication").append(')') }

  override fun fromJson(reader: JsonReader): Authentication {
    var accessToken: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws an unexpected-null error. A repeated key overwrites the earlier
        // value.
        0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken",
            "accessToken", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key was absent, a missing-property error is thrown instead of building an object with
    // no token.
    return Authentication(
        accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Authentication?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessToken")
    stringAdapter.toJson(writer, value_.accessToken)
    writer.endObject()
  }
}
