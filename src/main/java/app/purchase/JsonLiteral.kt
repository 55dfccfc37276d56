package app.purchase

import kotlinx.serialization.json.internal.printQuoted

internal class JsonLiteral(body: Any, val isQuoted: Boolean): JsonPrimitive() {
    override val content = body.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        other as JsonLiteral
        // A quoted "1" and an unquoted 1 share content but are not equal; hashCode mixes in
        // isQuoted to match.
        if (isQuoted != other.isQuoted) return false
        return content == other.content
    }

    override fun hashCode(): Int = isQuoted.hashCode() * 31 + content.hashCode()

    /**
     * Quoted literals print escaped and wrapped in quotes; unquoted ones print content as is.
     */
    override fun toString(): String = if (isQuoted) buildString { printQuoted(content) } else content
}
