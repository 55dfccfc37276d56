/*
 * Serializes one Byte with kotlinx.serialization by handing it straight to the encoder's and
 * decoder's own byte primitives.
 */
package app.purchase

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Primitive `Byte` serializer.
 */
public object ByteSerializer : KSerializer<Byte> {
    /**
     * PrimitiveKind.BYTE tells each format to write the value as a one-byte primitive.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Byte", PrimitiveKind.BYTE)
    override fun serialize(encoder: Encoder, value: Byte) = encoder.encodeByte(value)
    override fun deserialize(decoder: Decoder): Byte = decoder.decodeByte()
}
