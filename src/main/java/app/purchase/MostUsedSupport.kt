/*
 * Keeps the last most-used list in MostUsedCache and lets callers watch it. Feeds gives three
 * lists: hidden apps come straight from feedManager, while pinned and all apps come as LiveItems,
 * which call their source again on every access instead of keeping a copy.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.SaveListener

/** The most used apps as UsageManager last computed them; listeners hear of each new list. */
class MostUsedCache {
    /**
     * Volatile so that a list assigned on one thread is seen by readers on other threads; the list
     * is always swapped whole.
     */
    @Volatile
    var apps: List<ItemInfo> = emptyList()
    private val listeners = ArrayList<() -> Unit>()

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    /**
     * Runs over a copy, so a listener added during these calls is not called this round.
     */
    fun notifyChanged() = listeners.toList().forEach { it() }
}

/** A list of stored items read afresh on each use. */
class LiveItems(private val source: () -> List<ItemInfo>) {
    val items: List<ItemInfo> get() = source()

    fun containsItem(item: ItemInfo) = item in items
}

/** The item lists most used apps are drawn from: hidden apps, apps pinned to home, and all of them. */
class Feeds(private val host: AppComponent) {
    fun hidden() = host.feedManager.hidden

    fun pinned() = LiveItems { host.stateTracker.getFavorites() }

    fun all() = LiveItems { host.mostUsedCache().apps }
}

fun AppComponent.feeds() = Feeds(this)

fun AppComponent.mostUsedCache(): MostUsedCache = mostUsedApps

/** Told when stored items change (any change counts as item 0 changing). */
abstract class UsageTracker(val requestCodes: Array<Int>) : SaveListener {
    open fun onItemChanged(position: Int, item: LauncherItem?) {}

    abstract fun onItemListsChanged(firstList: List<LauncherItem>, secondList: List<LauncherItem>, thirdList: List<LauncherItem>)

    override fun onChanged(first: List<ItemInfo>, second: List<ItemInfo>, third: List<ItemInfo>) {
        onItemChanged(0, null)
    }
}
