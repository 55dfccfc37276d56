/*
 * Keeps the home screen's ordered favourites in preferences and passes changes on to registered
 * listeners. Favourites are stored as one comma-separated string of type:id keys and are looked up
 * in the save store on each read. Saving them reports the old and new items as changed. The save
 * store's own changes arrive through onChanged and go out as onHsiChanged.
 */
package dralalio.launcher.imported

import app.purchase.ItemInfo
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.SaveListener
import dralalio.launcher.savesystem.sql.FeedItemKey

/**
 * Tells the home screen when the stored lists it shows change: list 6 holds the favourites (the
 * stored slots), list 5 the home widget.
 */
class StateTracker(private val host: AppComponent) : SaveListener {
    interface StateListener {
        fun onItemInserted(i: Int, q: ItemInfo)
        fun onItemRemoved(i: Int, q: ItemInfo)
        fun onItemReplaced(i: Int, q: ItemInfo?, q1: ItemInfo?)
        fun onItemsChanged(i: Int, list: List<ItemInfo>, list1: List<ItemInfo>) {
        }
        /** Stored items were added ([list]), removed ([list1]) or changed ([list2]). */
        fun onHsiChanged(list: List<ItemInfo>, list1: List<ItemInfo>, list2: List<ItemInfo>)
        fun onSettingsClosed(): Boolean = false
        /** Whether the list shows tutorial rows, and whether the screen may be removed. */
        fun supportsTutorial(): Boolean = false
        fun isRemovable(): Boolean = true
    }

    private val listeners = ArrayList<StateListener>()

    fun registerListener(listener: StateListener) {
        // A listener registered twice is kept once.
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregisterListener(listener: StateListener) {
        listeners.remove(listener)
    }

    /** The apps pinned to the home screen, in their order (stored as "type:id" row keys). */
    fun getFavorites(): List<ItemInfo> =
        (host.prefs.getString(FAVORITES, null) ?: "").split(',').mapNotNull { key ->
            val parts = key.split(':')
            // An unset preference splits into one empty key and gives an empty list. Keys whose
            // numbers don't parse, or whose item can't be fetched, are dropped. For "1:42,3:7" the
            // store is asked for type 1 with id 42 and for type 3 with id 7.
            if (parts.size != 2) null
            else runCatching { host.saveStore.getItem(FeedItemKey(parts[1].toInt(), parts[0].toInt())) }.getOrNull()
        }

    /** Stores the home screen's apps; the old and new ones are told to the listeners as changed. */
    fun setFavorites(items: List<ItemInfo>) {
        // Read before the write, so items dropped from the favourites are reported along with the
        // new ones.
        val changed = (getFavorites() + items).distinct()
        host.prefs.edit().putString(FAVORITES, items.joinToString(",") { "${it.getRow().type}:${it.getRow().id}" }).apply()
        onChanged(emptyList(), emptyList(), changed)
    }

    fun getItems(i: Int): List<ItemInfo> = if (i == 6) getFavorites() else emptyList()

    /** The widget placed on the home screen: the one added last (SaveStore's widgets). */
    fun getCurrentEntry(): ItemInfo? = host.saveStore.copySaves().lastOrNull()

    /** A widget was added: list 5 (the home widget) changed from [old] to the current entry. */
    fun onWidgetReplaced(old: ItemInfo?) = listeners.toList().forEach { it.onItemReplaced(5, old, getCurrentEntry()) }

    override fun onChanged(first: List<ItemInfo>, second: List<ItemInfo>, third: List<ItemInfo>) {
        // Copied first so that a listener may unregister during the callback.
        listeners.toList().forEach { it.onHsiChanged(first, second, third) }
    }

    companion object {
        const val FAVORITES = "dralalio.launcher.key.FAVORITES"
    }
}
