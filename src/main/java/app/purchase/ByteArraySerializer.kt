package app.purchase

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

internal object ByteArraySerializer : ArrayLikeSerializer<Byte, ByteArray, ByteArrayBuilder>(Byte.serializer()),
        KSerializer<ByteArray> {
    override fun builder(): ByteArray = ByteArray(0)
    override fun ByteArray.builderSize() = size
    override fun ByteArray.toBuilder(): ByteArrayBuilder = ByteArrayBuilder(this)

    /**
     * Bytes are appended in arrival order; index does not choose the position.
     */
    override fun CompositeDecoder.readElement(index: Int, builder: ByteArrayBuilder, checkIndex: Boolean) {
        builder.append(decodeByteElement(descriptor, index))
    }

    /**
     * Writes only the first size bytes; size above content.size throws an index error.
     */
    override fun CompositeEncoder.writeContent(content: ByteArray, size: Int) {
        for (i in 0..size - 1)
            encodeByteElement(descriptor, i, content[i])
    }
}
