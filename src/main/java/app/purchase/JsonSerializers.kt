/*
 * Lets serializers insist on the Json format: the public helpers cast an Encoder or Decoder to its
 * Json form, and serialize and deserialize run that check through private wrappers that discard
 * the cast result.
 */
package app.purchase

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * The as? cast gives null for any other format, so error throws IllegalStateException naming the
 * encoder's runtime class.
 */
public fun Encoder.asJsonEncoder(): JsonEncoder =
    this as? JsonEncoder
        ?: error(
            "This serializer can be used only with Json format." +
                    "Expected Encoder to be JsonEncoder, got ${this::class}"
        )

private fun Encoder.encodeAsJson() {
    asJsonEncoder()
}

fun Decoder.asJsonDecoder(): JsonDecoder =
    this as? JsonDecoder
        ?: error(
            "This serializer can be used only with Json format." +
                    "Expected Decoder to be JsonDecoder, got ${this::class}"
        )

private fun Decoder.decodeAsJson() {
    asJsonDecoder()
}

// Fails unless this encoder is a JSON encoder.
fun Encoder.serialize() {
    encodeAsJson()
}

// Fails unless this decoder is a JSON decoder.
fun Decoder.deserialize() {
    decodeAsJson()
}
