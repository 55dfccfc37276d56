/*
 * Character helpers: isAsciiUpperCase accepts only A to Z, and codePointString returns the whole
 * surrogate pair when a supplementary code point starts at offset, otherwise the single character
 * there.
 */
package dralalio.launcher.util

internal inline fun isAsciiUpperCase(char: Char) = char in 'A'..'Z'

internal fun codePointString(charSequence: CharSequence, offset: Int): String {
    if (offset + 2 > charSequence.length) {
        return charSequence[offset].toString()
    }
    val codePoint = Character.codePointAt(charSequence, offset)
    return if (Character.isBmpCodePoint(codePoint)) charSequence[offset].toString() else buildString(2) {
        append(Character.highSurrogate(codePoint))
        append(Character.lowSurrogate(codePoint))
    }
}
