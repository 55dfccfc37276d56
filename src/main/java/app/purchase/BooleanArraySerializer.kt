package app.purchase

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

object BooleanArraySerializer : PrimitiveArraySerializer<Boolean, BooleanArray, BooleanArrayBuilder>(Boolean.serializer()),
    KSerializer<BooleanArray> {
    override fun empty(): BooleanArray = BooleanArray(0)
    override fun BooleanArray.toBuilder(): BooleanArrayBuilder = BooleanArrayBuilder(this)
    /**
     * Elements are appended in arrival order; index is only passed to the decoder.
     */
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: BooleanArrayBuilder,
                             checkIndex: Boolean) { builder.append(decoder.decodeBooleanElement(descriptor, index)) }
    /**
     * Writes only the first size elements, at indices 0 until size.
     */
    override fun CompositeEncoder.writeContent(content: BooleanArray, size: Int) {
        for (i in 0 until size) {
            encodeBooleanElement(descriptor, i, content[i])
        }
    }
    override fun BooleanArray.sizeOf(): Int = size
}
