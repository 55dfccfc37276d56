/*
 * Wraps a compiled regex so it can be serialized and offers split, replace-all and whole-input
 * matching; the string constructor compiles once, and each call makes its own Matcher, so calls
 * share no matcher state.
 */
package app.purchase

import java.io.Serializable
import java.util.regex.Matcher
import java.util.regex.Pattern

class RegexPattern(private val pattern: Pattern) : Serializable {
    constructor(pattern: String) : this(Pattern.compile(pattern))

    fun split(input: CharSequence, limit: Int): List<String> {
        require(limit >= 0) { "Limit must be non-negative, but was $limit." }
        var currentOffset = 0
        val matcher: Matcher = pattern.matcher(input)
        // No match, or a limit of 1, yields the whole input as the only element.
        if (!matcher.find() || limit == 1) {
            return listOf<String>(input.toString())
        }

        val result = ArrayList<String>(if (limit > 0) limit.coerceAtMost(10) else 10)
        // With limit 0, count is -1, so the size check never stops the loop and every match
        // splits; for "a,b,c" on "," with limit 2, count is 1, the loop stops after "a" and "b,c"
        // becomes the tail.
        var count = limit - 1
        do {
            result.add(input.subSequence(currentOffset, matcher.start()).toString())
            currentOffset = matcher.end()
        } while (!(count >= 0 && result.size == count) && matcher.find())

        result.add(input.subSequence(currentOffset, input.length).toString())
        return result
    }

    override fun toString(): String {
        return pattern.toString()
    }

    fun replace(input: CharSequence, replacement: String): String {
        return pattern.matcher(input).replaceAll(replacement)
    }

    fun matches(input: CharSequence): Boolean {
        return pattern.matcher(input).matches()
    }
}
