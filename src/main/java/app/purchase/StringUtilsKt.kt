/*
 * Top-level string helpers that take the string as the first argument along with an ignoreCase
 * flag; when the flag is false, each defers to the plain standard library call. Case-insensitive
 * prefix and suffix checks go through regionMatches. Char sequence extensions cover blank checks,
 * repetition and building strings from char array ranges.
 */
package app.purchase

import java.util.Locale

fun replace(string: String, oldChar: Char, newChar: Char, ignoreCase: Boolean = false): String {
    if (!ignoreCase)
        return string.replace(oldChar, newChar)

    // Case-insensitive char replacement splits on oldChar and rejoins with newChar: replace("aAb",
    // 'a', 'x', true) gives "xxb".
    return string.split(oldChar, ignoreCase = ignoreCase).joinToString(newChar.toString())
}

fun replaceSubstring(string: String, oldValue: String, newValue: String, ignoreCase: Boolean = false): String {
    // Each match becomes newValue: replacing "ab" with "-" in "abab" splits it into three empty
    // parts and gives "--".
    return string.split(oldValue, ignoreCase = ignoreCase).joinToString(newValue)
}

fun endsWith(string: String, suffix: String, ignoreCase: Boolean = false): Boolean {
    if (!ignoreCase)
        return string.endsWith(suffix)
    // A suffix longer than the string gives a negative start, so regionMatches returns false
    // instead of throwing.
    return regionMatches(string, string.length - suffix.length, suffix, 0, suffix.length, true)
}

fun startsWith(string: String, prefix: String, startIndex: Int, ignoreCase: Boolean = false): Boolean =
        if (!ignoreCase)
            string.startsWith(prefix, startIndex)
        else
            regionMatches(string, startIndex, prefix, 0, prefix.length, ignoreCase)

fun regionMatches(string: String, startIndex: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean = false): Boolean =
        if (!ignoreCase)
            string.regionMatches(startIndex, other, otherOffset, length)
        else
            string.regionMatches(startIndex, other, otherOffset, length, ignoreCase = true)

fun startsWith(string: String, prefix: String, ignoreCase: Boolean = false): Boolean =
        if (!ignoreCase)
            string.startsWith(prefix)
        else
            regionMatches(string, 0, prefix, 0, prefix.length, ignoreCase)

fun equals(string: String?, other: String?, ignoreCase: Boolean): Boolean {
    // Two nulls are equal; null against any string is not.
    return if (string == null) other == null else
        if (!ignoreCase) string.equals(other) else string.equals(other, ignoreCase = true)
}

fun capitalize(string: String, locale: Locale): String {
    if (string.isNotEmpty()) {
        val firstChar = string[0]
        if (firstChar.isLowerCase()) {
            return buildString {
                val titleChar = firstChar.titlecaseChar()
                // Titlecase is used only where it differs from uppercase; otherwise the locale
                // uppercases the first char, which may change the length: "ßa" becomes "SSa", and
                // "istanbul" in a Turkish locale becomes "İstanbul".
                if (titleChar != firstChar.uppercaseChar())
                    append(titleChar)
                else
                    append(string.substring(0, 1).uppercase(locale))
                append(string.substring(1))
            }
        }
    }
    return string
}

fun capitalizeDefault(string: String): String {
    return capitalize(string, Locale.getDefault())
}


/**
 * Returns `true` if this char sequence is empty (contains no characters) or contains only whitespace characters, otherwise returns `false`.
 */
fun CharSequence.isBlank(): Boolean = length == 0 || indices.all { this[it].isWhitespace() }

/**
 * Returns a new `String` made of the chars of this `CharArray` from [startIndex] (inclusive) to [endIndex] (exclusive),
 * after checking both indexes against the array size.
 */
fun CharArray.newStringFromChars(startIndex: Int, endIndex: Int): String {
    // Throws IndexOutOfBoundsException if startIndex is negative, startIndex exceeds endIndex, or
    // endIndex exceeds the size.
    java.util.Objects.checkFromToIndex(startIndex, endIndex, this.size)
    return String(this, startIndex, endIndex - startIndex)
}

/**
 * Repeat the char sequence the specified amount of [times] and return the result as a [String].
 *
 * @throws IllegalArgumentException if the [times] is negative.
 */
fun CharSequence.repeat(times: Int): String {
    require(times >= 0) { "Count 'n' must be non-negative, but was $times." }

    return when {
        times == 0 ->
            ""

        times == 1 ->
            toString()

        length == 0 ->
            ""

        length == 1 ->
            buildString(times) {
                val char = this@repeat[0]
                repeat(times) {
                    append(char)
                }
            }

        else -> {
            // Presized to the final length: "ab" repeated 3 times fills 6 chars as "ababab".
            val sb = StringBuilder(length * times)
            for (i in 1..times) {
                sb.append(this)
            }
            sb.toString()
        }
    }
}
