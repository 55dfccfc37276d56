/*
 * Character helpers for whitespace, digit values and radix validation.
 */
package app.purchase

internal object CharPredicates {
    @JvmStatic
    fun isSpace(code: Char): Boolean {
        // Both checks are combined so tabs and line breaks and Unicode space separators all count.
        return Character.isWhitespace(code) || Character.isSpaceChar(code)
    }

    @JvmStatic
    fun digitOf(char: Char, radix: Int): Int {
        return Character.digit(char.code, radix)
    }

    @JvmStatic
    fun checkRadix(radix: Int): Int {
        if (radix >= 2 && radix <= 36) {
            return radix
        }
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
    }
}
