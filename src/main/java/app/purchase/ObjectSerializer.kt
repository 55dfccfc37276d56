/*
 * Serializes one fixed instance as an empty object structure. Decoding reads the empty structure
 * and returns the stored value, ignoring the input. Serializing writes only the begin and end
 * markers, whatever value is passed in.
 */
package app.purchase

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class ObjectSerializer<T : Any>(name: String, private val value: T) : KSerializer<T> {
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildSerialDescriptor(name, StructureKind.OBJECT)

    override fun deserialize(decoder: Decoder): T {
        // Opening and closing the structure without reading any elements makes the format consume
        // an empty object.
        decoder.beginStructure(descriptor).endStructure(descriptor)
        return value
    }

    override fun serialize(encoder: Encoder, value: T) {
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }
}
