package app.purchase

import java.io.EOFException
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset

/**
 * Also a ReadableByteChannel, so implementations must serve NIO read and close calls too.
 */
interface ByteSource : Source, ReadableByteChannel {
    fun buffer(): Buffer
    fun exhausted(): Boolean
    /**
     * Declared to throw EOFException when fewer bytes can be supplied.
     */
    @Throws(EOFException::class)
    fun require(byteCount: Long)
    fun request(byteCount: Long): Boolean
    @Throws(EOFException::class)
    fun readUtf8Line(): String?
    @Throws(EOFException::class)
    fun readUtf8(byteCount: Long): String?
    fun readShort(): Short
    fun readLong(): Long
    fun readInt(): Int
    fun readByte(): Byte
    fun readByteString(byteCount: Long): ByteString?
    fun readString(charset: Charset): String?
    fun readByteArray(byteCount: Long): ByteArray?
    fun readFully(dst: ByteArray)

    /**
     * Declared to throw EOFException, so callers must handle a short source.
     */
    @Throws(EOFException::class)
    fun readInto(dst: Buffer, byteCount: Long)
    fun skip(byteCount: Long)
    fun indexOf(bytes: ByteString): Long
    fun indexOfElement(targetBytes: ByteString): Long
    fun peek(): Buffer
    fun select(options: Options): Int
    fun size(): Long
}
