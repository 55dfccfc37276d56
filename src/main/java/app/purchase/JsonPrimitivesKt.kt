package app.purchase

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Throws NumberFormatException for non-integer or out-of-range content, such as "1.5".
 */
public val JsonPrimitive.int: Int
    get() = content.toInt()

public val JsonPrimitive.long: Long
    get() = content.toLong()

public val JsonPrimitive.double: Double
    get() = content.toDouble()

public val JsonPrimitive.float: Float
    get() = content.toFloat()

public val JsonPrimitive.boolean: Boolean
    get() = content.toBooleanStrict()

/**
 * JsonNull is checked first so that a JSON null maps to null, not to its text.
 */
public val JsonPrimitive.contentOrNull: String?
    get() = if (this is JsonNull) null else content

/**
 * Null becomes JsonNull; any other string is wrapped as a quoted string, never as a number or
 * boolean.
 */
public fun String?.toJsonElement(): JsonPrimitive =
    if (this == null) JsonNull else JsonPrimitive(this)

// extensions for deserialization
public val JsonElement.jsonPrimitive: JsonPrimitive
    get() = this as? JsonPrimitive ?: unexpectedJson(this, "JsonPrimitive")

/**
 * Returns the content parsed as a `Long`, or `null` if it is not a valid `Long` value.
 */
public val JsonPrimitive.longOrNull: Long? get() = content.toLongOrNull()

/**
 * Returns the content parsed as a `Double`, or `null` if it is not a valid `Double` value.
 */
public val JsonPrimitive.doubleOrNull: Double? get() = content.toDoubleOrNull()

/**
 * Returns the content parsed as a `Boolean`, or `null` if it is not a valid `Boolean` value.
 */
public val JsonPrimitive.booleanOrNull: Boolean? get() = content.toBooleanStrictOrNull()

private fun unexpectedJson(found: JsonElement, expected: String): Nothing =
    throw IllegalArgumentException("Element ${found::class} is not a $expected")
