/*
 * Converts ViewNode to and from JSON objects, using one table of key names and a few delegate
 * adapters obtained once from the Moshi instance. Reading stores each known key in a nullable
 * local and builds the node only after the object closes, so a missing key or an explicit null
 * fails with a Moshi exception. Writing emits every key in a fixed order. Children go through a
 * List<ViewNode> adapter from the same Moshi, so nested nodes are read and written recursively.
 */
package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * `JsonAdapter` for [ViewNode].
 */
public class ViewNodeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ViewNode>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must keep this order; for example, "width" is index 4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("int_id", "string_id", "x", "y",
      "width", "height", "children", "is_interactive", "is_scrollable", "view_name",
      "adapter_position")

  /**
   * One Int adapter serves int_id, width, height and adapter_position; the trailing name is a
   * label for Moshi's diagnostics, not a JSON key.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "intId")

  /**
   * Shared by string_id and view_name.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stringId")

  /**
   * Shared by x and y.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "x")

  /**
   * Because the list type is parameterized with ViewNode, each element is decoded by Moshi's
   * ViewNode adapter, which allows nesting to any depth.
   */
  private val listOfViewNodeAdapter: JsonAdapter<List<ViewNode>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ViewNode::class.java), emptySet(),
      "children")

  /**
   * Shared by is_interactive and is_scrollable.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isInteractive")

  /**
   * A capacity of 30 exactly fits "GeneratedJsonAdapter(ViewNode)": 21 + 8 + 1 characters.
   */
  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("ViewNode").append(')') }

  /**
   * Keys may arrive in any order, and a repeated key overwrites its earlier value. An explicit
   * JSON null for any key throws at once rather than counting as absent.
   */
  public override fun fromJson(reader: JsonReader): ViewNode {
    var intId: Int? = null
    var stringId: String? = null
    var x: Float? = null
    var y: Float? = null
    var width: Int? = null
    var height: Int? = null
    var children: List<ViewNode>? = null
    var isInteractive: Boolean? = null
    var isScrollable: Boolean? = null
    var viewName: String? = null
    var adapterPosition: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches the next key against options and returns its index, or -1 for a name
      // not in the table.
      when (reader.selectName(options)) {
        0 -> intId =
            intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intId", "int_id", reader)
        1 -> stringId =
            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stringId", "string_id",
                reader)
        2 -> x = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
        3 -> y = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
        4 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        5 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
            reader)
        6 -> children =
            listOfViewNodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("children",
                "children", reader)
        7 -> isInteractive =
            booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isInteractive",
                "is_interactive", reader)
        8 -> isScrollable =
            booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isScrollable",
                "is_scrollable", reader)
        9 -> viewName =
            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewName", "view_name",
                reader)
        10 -> adapterPosition =
            intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adapterPosition",
                "adapter_position", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key and its whole value, including any nested object or array, are dropped,
          // so extra fields do not fail parsing.
          reader.skipValue()
        }
      }
    }
    // Closing the object first leaves the reader past this node, so the caller can go on, for
    // example to the next element of a children array.
    reader.endObject()
    // Any local still null here means its key never appeared; missingProperty names both the
    // Kotlin property and the JSON key, so an object lacking "height" throws naming both.
    return ViewNode(
        intId = intId ?: throw Util.missingProperty("intId", "int_id", reader),
        stringId = stringId ?: throw Util.missingProperty("stringId", "string_id", reader),
        x = x ?: throw Util.missingProperty("x", "x", reader),
        y = y ?: throw Util.missingProperty("y", "y", reader),
        width = width ?: throw Util.missingProperty("width", "width", reader),
        height = height ?: throw Util.missingProperty("height", "height", reader),
        children = children ?: throw Util.missingProperty("children", "children", reader),
        isInteractive = isInteractive ?: throw Util.missingProperty("isInteractive",
            "is_interactive", reader),
        isScrollable = isScrollable ?: throw Util.missingProperty("isScrollable", "is_scrollable",
            reader),
        viewName = viewName ?: throw Util.missingProperty("viewName", "view_name", reader),
        adapterPosition = adapterPosition ?: throw Util.missingProperty("adapterPosition",
            "adapter_position", reader)
    )
  }

  /**
   * Writes all eleven keys in declaration order; children pass through the list adapter, so the
   * whole subtree is emitted.
   */
  public override fun toJson(writer: JsonWriter, value_: ViewNode?) {
    // Null is rejected rather than written as JSON null, matching fromJson, which never returns
    // null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("int_id")
    intAdapter.toJson(writer, value_.intId)
    writer.name("string_id")
    stringAdapter.toJson(writer, value_.stringId)
    writer.name("x")
    floatAdapter.toJson(writer, value_.x)
    writer.name("y")
    floatAdapter.toJson(writer, value_.y)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.name("children")
    listOfViewNodeAdapter.toJson(writer, value_.children)
    writer.name("is_interactive")
    booleanAdapter.toJson(writer, value_.isInteractive)
    writer.name("is_scrollable")
    booleanAdapter.toJson(writer, value_.isScrollable)
    writer.name("view_name")
    stringAdapter.toJson(writer, value_.viewName)
    writer.name("adapter_position")
    intAdapter.toJson(writer, value_.adapterPosition)
    writer.endObject()
  }
}
