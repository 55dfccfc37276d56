package app.purchase

import java.nio.ByteBuffer

/**
 * Batches writes in buffer and hands only complete segments to sink. Every write, emit and flush
 * throws IllegalStateException once closed.
 */
internal class RealBufferedSink(
        @JvmField
        val sink: Sink
) : BufferedSink {

    @JvmField
    val buffer = Buffer()

    @JvmField
    var closed: Boolean = false

    override fun buffer() = buffer

    override fun write(byteString: ByteString): BufferedSink {
        check(!closed) { "closed" }
        buffer.write(byteString)
        return emitCompleteSegments()
    }

    override fun write(source: ByteArray): BufferedSink {
        check(!closed) { "closed" }
        buffer.write(source)
        return emitCompleteSegments()
    }

    override fun write(source: ByteArray, offset: Int, byteCount: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.write(source, offset, byteCount)
        return emitCompleteSegments()
    }

    /**
     * Reads up to 8192 bytes per pass until the source returns -1, emitting full segments each
     * time. Returns the total read, which is 0 for an empty source.
     */
    override fun writeAll(source: Source): Long {
        var totalBytesRead = 0L
        while (true) {
            val readCount = source.read(buffer, 8192L)
            if (readCount == -1L) break
            totalBytesRead += readCount
            emitCompleteSegments()
        }
        return totalBytesRead
    }

    override fun write(source: Buffer, byteCount: Long) {
        check(!closed) { "closed" }
        buffer.write(source, byteCount)
        emitCompleteSegments()
    }

    override fun writeUtf8(string: String): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeUtf8(string)
        return emitCompleteSegments()
    }

    override fun writeUtf8Range(string: String, beginIndex: Int, endIndex: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeUtf8(string, beginIndex, endIndex)
        return emitCompleteSegments()
    }

    override fun write(buffer: ByteBuffer): Int {
        check(!closed) { "closed" }
        // The count is taken before emitting, so it is the number of bytes accepted from the
        // ByteBuffer.
        val result = this.buffer.write(buffer)
        emitCompleteSegments()
        return result
    }

    override fun writeByte(b: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeByte(b)
        return emitCompleteSegments()
    }

    override fun writeShort(s: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeShort(s)
        return emitCompleteSegments()
    }

    override fun writeInt(i: Int): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeInt(i)
        return emitCompleteSegments()
    }

    override fun writeLong(v: Long): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeLong(v)
        return emitCompleteSegments()
    }

    override fun writeDecimalLong(v: Long): BufferedSink {
        check(!closed) { "closed" }
        buffer.writeDecimalLong(v)
        return emitCompleteSegments()
    }

    /**
     * A partial trailing segment stays buffered; only emit, flush and close push it out.
     */
    override fun emitCompleteSegments(): BufferedSink {
        check(!closed) { "closed" }
        val byteCount = buffer.completeSegmentByteCount()
        if (byteCount > 0L) sink.write(buffer, byteCount)
        return this
    }

    override fun emit(): BufferedSink {
        check(!closed) { "closed" }
        val byteCount = buffer.size()
        if (byteCount > 0L) sink.write(buffer, byteCount)
        return this
    }

    override fun flush() {
        check(!closed) { "closed" }
        if (buffer.size() > 0L) {
            sink.write(buffer, buffer.size())
        }
        // Runs even when nothing was buffered, so the flush still reaches the downstream sink.
        sink.flush()
    }

    override fun isOpen() = !closed

    override fun close() {
        if (closed) return

        // Emit buffered data to the underlying sink. If this fails, we still need
        // to close the sink; otherwise we risk leaking resources.
        var thrown: Throwable? = null
        try {
            if (buffer.size() > 0L) {
                sink.write(buffer, buffer.size())
            }
        } catch (e: Throwable) {
            thrown = e
        }

        // Runs even if the final write failed, so the underlying sink is always closed.
        try {
            sink.close()
        } catch (e: Throwable) {
            // The first failure wins; a close error after a write error is dropped.
            if (thrown == null) thrown = e
        }

        // Set before rethrowing, so a repeated close returns at once and never retries.
        closed = true

        if (thrown != null) throw thrown
    }

    override fun timeout() = sink.timeout()

    override fun toString() = "buffer($sink)"
}
