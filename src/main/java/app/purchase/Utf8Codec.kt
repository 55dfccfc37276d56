package app.purchase

/**
 * Both directions use Charsets.UTF_8, so bytes encoded here decode back here.
 */
object Utf8Codec {
    @JvmStatic
    fun decodeUtf8(bs: ByteArray): String {
        return String(bs, Charsets.UTF_8)
    }

    @JvmStatic
    fun encodeUtf8(s: String): ByteArray {
        return s.toByteArray(Charsets.UTF_8)
    }
}
