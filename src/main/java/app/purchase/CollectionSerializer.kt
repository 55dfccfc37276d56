/*
 * Decodes a serialized collection into a builder that is either new or made from an existing
 * collection, so decoded elements are added after what that collection already held.
 * deserializeInto opens the structure and then takes one of two paths. It reads elements one at a
 * time by index, or, when the decoder reads sequentially, it gets the size, reserves capacity and
 * reads everything at once. Subclasses supply the builder, size, read and conversion steps.
 */
package app.purchase

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

internal sealed class CollectionSerializer<Element, Collection, Builder> : KSerializer<Collection> {
    protected abstract fun iterator(collection: Collection): Iterator<Element>

    protected abstract fun builderSize(builder: Builder): Int

    protected abstract fun toBuilder(collection: Collection): Builder

    protected abstract fun collectionSize(collection: Collection): Int

    protected abstract fun ensureCapacity(
        builder: Builder,
        requiredCapacity: Int
    )

    protected abstract fun readAll(
        decoder: CompositeDecoder,
        builder: Builder,
        startIndex: Int,
        size: Int
    )

    protected abstract fun toCollection(builder: Builder): Collection

    protected abstract fun newBuilder(): Builder

    override fun deserialize(decoder: Decoder): Collection = deserializeInto(decoder, null)

    fun deserializeInto(
        decoder: Decoder,
        collection: Collection?
    ): Collection {
        val builder =
            collection?.let { toBuilder(it) } ?: newBuilder()
        // Decoder indices are offset by the builder's starting size, e.g. merging into a 3-element
        // collection puts decoded index 0 at position 3.
        val startIndex = builderSize(builder)
        val composite = decoder.beginStructure(descriptor)
        if (!composite.decodeSequentially()) {
            while (true) {
                val index = composite.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                readElement(composite, startIndex + index, builder)
            }
        } else {
            // Sequential decoders report the element count up front, so capacity is reserved
            // before the bulk read.
            readAll(composite, builder, startIndex, readSize(composite, builder))
        }
        composite.endStructure(descriptor)
        return toCollection(builder)
    }

    protected abstract fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: Builder,
        checkIndex: Boolean = true
    )

    private fun readSize(decoder: CompositeDecoder, builder: Builder): Int {
        val size = decoder.decodeCollectionSize(descriptor)
        ensureCapacity(builder, size)
        return size
    }
}
