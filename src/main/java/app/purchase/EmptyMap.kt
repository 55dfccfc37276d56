/*
 * An immutable map with no entries: every lookup answers false or null, and every view is empty.
 */
package app.purchase

import java.io.Serializable

internal object EmptyMap : Map<Any?, Nothing>, Serializable {
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()
    override val size: Int get() = 0
    override fun isEmpty(): Boolean = true
    /**
     * Equal to any empty map of any key and value types; hashCode 0 agrees, since the Map contract
     * sums entry hashes.
     */
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
}
