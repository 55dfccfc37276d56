/*
 * Receives SaveStore change batches; the default onChanged forwards positionally, so its first,
 * second and third lists are the added, modified and removed items.
 */
package dralalio.launcher.savesystem

import app.purchase.ItemInfo

/**
 * Told by SaveStore when stored items were added, changed or removed. A listener overrides one of
 * the two names; onChanged hands on to onSaveChanged.
 */
interface SaveListener {
    fun onChanged(first: List<ItemInfo>, second: List<ItemInfo>, third: List<ItemInfo>) = onSaveChanged(first, second, third)

    fun onSaveChanged(added: List<ItemInfo>, modified: List<ItemInfo>, removed: List<ItemInfo>) {}
}
