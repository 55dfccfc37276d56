/*
 * Slot storage for purchase items: queried and set by id, edited by list index, and also a save
 * listener.
 */
package app.purchase

import dralalio.launcher.savesystem.SaveListener

interface ItemSlots : SaveListener {
    fun hasItem(id: Int): Boolean

    fun setItem(id: Int, item: ItemInfo)

    fun replaceItems(index: Int, oldItems: List<ItemInfo>, items: List<ItemInfo>)

    fun insertItem(index: Int, item: ItemInfo)

    fun removeItem(index: Int, item: ItemInfo)
}
