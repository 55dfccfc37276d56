/*
 * Immutable key compared by id and type together; kind and index are read-only aliases for type
 * and id.
 */
package dralalio.launcher.savesystem.sql

/**
 * Names one stored item: its id and its item type (0 app, 1 widget, 2 shortcut, ...). The Feed and
 * Oc tables keep it as the two columns item_id and item_type.
 */
data class FeedItemKey(val id: Int, val type: Int) {
    val kind get() = type
    val index get() = id
}
