/*
 * Converts between JSON objects and Acknowledgement using Moshi, with one required string field,
 * msg. Reading walks the object's names, stores msg when its name matches and skips every other
 * name. Writing emits only msg.
 */
package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AcknowledgementJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Acknowledgement>() {
  /**
   * With these options, selectName returns 0 for msg and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  /**
   * The capacity matches the output exactly: "GeneratedJsonAdapter(" is 21 characters,
   * "Acknowledgement" is 15 and ")" is 1, for 37 in total.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("Acknowledgement").append(')') }

  override fun fromJson(reader: JsonReader): Acknowledgement {
    var msg: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for msg throws here instead of being accepted. If msg appears more
        // than once, the last value wins.
        0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If msg never appeared, a missing-property error is thrown instead of building an object.
    return Acknowledgement(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Acknowledgement?) {
    if (value_ == null) {
      // Nullable values have to go through a nullSafe wrapper.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    writer.endObject()
  }
}
