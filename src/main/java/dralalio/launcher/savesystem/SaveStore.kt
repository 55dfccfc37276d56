/*
 * Keeps a launcher's items in memory in three stores keyed by row id: a slot array indexed
 * directly by id, a shortcut list kept ordered by id, and a widget list that is replaced on each
 * change. load builds all three from an AppListEvent. The FeedItemKey type code (0 slot, 1 widget,
 * 2 shortcut) routes lookups and removals to the matching store. getAll merges visible slots and
 * shortcuts into a sorted list that stays cached until load or invalidateCache clears it; puts and
 * removes leave that cache as it is. Most methods lock on the instance, and onChanged passes
 * changes on to registered listeners.
 */
package dralalio.launcher.savesystem

import android.annotation.SuppressLint

import app.purchase.CallShortcutInfo
import app.purchase.ItemInfo
import app.purchase.ItemOp
import app.purchase.getSmartSortComparator
import app.purchase.IconEntry
import app.purchase.WidgetEntry

import dralalio.launcher.core.AppListEvent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.sql.FeedItemKey

import dralalio.launcher.util.ItemKind
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.util.SwitchCaseException

import java.util.Collections

class SaveStore(private val host: LauncherHost, event: AppListEvent) : SaveListener {
    /**
     * Indexed by row id; null marks an empty or removed position.
     */
    private lateinit var slots: Array<ItemOp?>
    /**
     * addShortcut binary-searches this list by id, so it has to stay sorted by ascending id.
     */
    private lateinit var shortcuts: MutableList<CallShortcutInfo>
    /**
     * Replaced by a new list on every add or remove rather than modified in place.
     */
    private lateinit var saves: List<WidgetEntry>
    /**
     * Holds the last getAll result; null means it must be rebuilt.
     */
    private var sortedCache: List<ItemInfo>? = null
    private val comparator = IdComparator
    private val listeners = ArrayList<SaveListener>()

    init {
        load(event)
    }

    @Synchronized
    fun load(event: AppListEvent) {
        // Cleared first so getAll cannot return items built from the previous event.
        sortedCache = null
        // The array is sized so that each id up to the max position is a direct index.
        slots = arrayOfNulls<ItemOp>(event.getMaxPosition() + 1)
        for (entry in event.slotEntries()) {
            val item = ItemOp(host, entry)
            // If two entries share an id, the later one overwrites the earlier.
            slots[entry.id] = item
        }
        shortcuts = ArrayList()
        for (record in event.records()) {
            shortcuts.add(CallShortcutInfo(host, record))
        }
        saves=event.widgets().map(fun(wp:IconEntry):WidgetEntry{
            return WidgetEntry(host,wp)
        })
    }

    @Synchronized
    fun removeAll(keys: List<FeedItemKey>) {
        for (key in keys) {
            removeItem(key)
        }
    }

    /**
     * Subtracts ids to give ascending order; ids 3 and 7 give -4, so 3 sorts first.
     */
    private object IdComparator : Comparator<ItemInfo> {
        override fun compare(a: ItemInfo, b: ItemInfo): Int {
            return a.getRow().id - b.getRow().id
        }
    }

    // type 0: slot, 1: widget, 2: shortcut
    @SuppressLint("SwitchIntDef")
    private fun createItem(key: FeedItemKey): ItemInfo? {
        // A missing id gives null, while an unknown type throws instead.
        return when(key.type){
            0->getSlot(key.id)
            1->findSave(key.id)
            2->findShortcut(key.id)
            else->throw SwitchCaseException(key.type)
        }

    }

    /**
     * Unlike findItem, this holds no lock for the whole lookup; only the store method it reaches
     * locks on its own.
     */
    fun getItem(key: FeedItemKey): ItemInfo? {
        return createItem(key)
    }

    @Synchronized
    fun findItem(key: FeedItemKey): ItemInfo? {
        return createItem(key)
    }

    @SuppressLint("SwitchIntDef")
    private fun removeItem(key: FeedItemKey) {
        when(key.type){
            0->removeSlot(key.id)
            1->removeSave(key.id)
            2->removeShortcut(key.id)
            else->throw SwitchCaseException(key.type)
        }
    }

    @Synchronized
    fun removeItemSync(key: FeedItemKey) {
        removeItem(key)
    }

    @Synchronized
    fun copySaves(): List<WidgetEntry> {
        return ArrayList(saves)
    }

    @Synchronized
    fun activeSlots(): List<ItemOp> {
        val li = ArrayList<ItemOp>()
        for (slot in slots) {
            if (slot != null) {
                val visible = slot.isVisible()
                if (visible) {
                    // A slot is kept only if it is non-null, visible and its helper id is not
                    // ItemKind.NONE.
                    if (slot.helper.id != ItemKind.NONE) {
                        li.add(slot)
                    }
                }
            }
        }
        return li
    }

    @Synchronized
    fun getSlots(): Array<ItemOp?> {
        // Shallow copy: the array is new, but the ItemOp objects are shared.
        return slots.copyOf()
    }

    @Synchronized
    fun getSlot(position: Int): ItemOp? {
        // Positions past the end of the array return null instead of throwing.
        if (position < slots.size) {
            return slots.get(position)
        } else {
            return null
        }
    }

    @Synchronized
    fun removeSlot(position: Int) {
        if (position < slots.size) {
            // Leaves a null gap; the array is never shrunk.
            slots[position] = null
        }
    }

    @Synchronized
    fun getShortcuts(): List<CallShortcutInfo> {
        return ArrayList(shortcuts)
    }

    @Synchronized
    fun findShortcut(position: Int): CallShortcutInfo? {
        for (shortcut in shortcuts) {
            if (shortcut.getRow().id == position) {
                return shortcut
            }
        }
        return null
    }

    @Synchronized
    fun removeShortcut(position: Int) {
        shortcuts.removeAll { it.getRow().id == position }
    }

    @Synchronized
    fun addShortcut(shortcut: CallShortcutInfo) {
        // A miss returns -(insertionPoint)-1; with ids [2,5] and a new id 4 it returns -2, which
        // maps to index 1.
        val index = Collections.binarySearch(shortcuts, shortcut, comparator)
        if (index >= 0) {
            MiscUtils.logThrowable(RuntimeException("Shortcut inserted, but overwritten. New: "+shortcut+" Old: "+shortcuts.get(index)))
            // A matching id replaces the old entry, after both are logged.
            shortcuts.set(index, shortcut)
        } else {
            shortcuts.add(IndexUtils.insertionIndex(index), shortcut)
        }
    }

    override fun onChanged(first: List<ItemInfo>, second: List<ItemInfo>, third: List<ItemInfo>) {
        for (listener in listeners) {
            listener.onChanged(first, second, third)
        }
    }

    fun addListener(listener: SaveListener) {
        listeners.add(listener)
    }

    /**
     * Reloading also drops the sorted cache.
     */
    fun post(event: AppListEvent) = load(event)

    fun refresh() = invalidateCache()

    fun entities(): List<ItemInfo> = getAll()
    @Synchronized
    fun removeSave(position:Int){
        // Drops every widget with that id, not just the first.
        saves= saves.filterNot(fun(w:WidgetEntry):Boolean{
            return w.getRow().id==position
        })
    }
    /** A widget added to home after the load (the widget picker). */
    @Synchronized
    fun addSave(save: WidgetEntry) { saves = saves + save }
    @Synchronized
    private fun findSave(position:Int):WidgetEntry?{
        return saves.find(fun(w:WidgetEntry):Boolean{
            return w.getRow().id==position
        })
    }

    @Synchronized
    fun getAll(): List<ItemInfo> {
        val list = sortedCache
        if (list != null) {
            return list
        } else {
            // Widgets are not part of the combined list.
            val acts = activeSlots()
            val comb = getShortcuts()
            val total = ArrayList<ItemInfo>(acts.size + comb.size)
            total.addAll(acts)
            total.addAll(comb)
            Collections.sort(total, ItemInfo.getSmartSortComparator(host))
            // The same list instance is returned to every later caller until the cache is cleared.
            sortedCache = total
            return total
        }
    }

    fun toItems(keys: List<FeedItemKey>): List<ItemInfo> {
        val items = ArrayList<ItemInfo>()
        // Keys with no matching item are skipped; an unknown type throws and discards the partial
        // result.
        synchronized(this) {
            for (key in keys) {
                val item = createItem(key)
                if (item != null) {
                    items.add(item)
                }
            }
        }
        return items
    }

    @Synchronized
    fun invalidateCache() {
        sortedCache = null
    }

    @Synchronized
    fun putSlot(item: ItemOp) {
        val position = item.getRow().id
        if (position >= slots.size) {
            // grow with some spare room
            slots = slots.copyOf(position + 1 + 10)
        }
        slots[position] = item
    }

    @Synchronized
    fun putItem(item: ItemInfo) {
        // Only slots (0) and shortcuts (2) are accepted here; widgets go through addSave.
        when(item.getItemId()){
            0->putSlot(item as ItemOp)
            2->addShortcut(item as CallShortcutInfo)
            else->throw SwitchCaseException(item.getItemId())
        }
    }
}
