/*
 * Names what a saved home record holds, as an enum.
 */
package dralalio.launcher.util

object RecordKinds {
    /** What a saved home record holds (FeedItemKey kinds: 0 app slot, 1 widget, 2 shortcut). */
    enum class RecordKind { SLOT, WIDGET, SHORTCUT }
}
