/*
 * Renames a Shortcut row in memory, keeping its normalized label in step.
 */
package dralalio.launcher.savesystem

import app.purchase.RecordRef
import app.purchase.TextNormalizer

/** Changes a Shortcut row in memory; the caller writes it back. */
object ShortcutRefUpdater {
    /**
     * Gives [ref] the user's [label]; null restores the shortcut's own label, which is kept in
     * original_label from the first rename on.
     */
    fun rename(ref: RecordRef, normalizer: TextNormalizer, label: String?) {
        // Saved only when unset, so later renames never overwrite the shortcut's own label.
        if (ref.originalLabel == null) ref.originalLabel = ref.label
        ref.label = label ?: ref.originalLabel
        ref.normalizedLabel = normalizer.normalize(ref.label)
    }
}
