/*
 * Holds a feed's ordered item list and keeps copies of it in step: each change goes through the
 * `items` setter, which also updates an atomic reference. Callers on other threads can read that
 * reference through `currentItems`. Add, replace and delete operations validate the affected items
 * and notify listeners for default feeds (type 0). Items newly added to this feed are deleted from
 * any child feeds. Except for `overwriteItems`, each operation that changes the list ends with an
 * asynchronous database save.
 */
package app.purchase

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/** An ordered list of items that is persisted to the feed database.
 *  The feed type is one of:
 *  - 0: default feeds, told apart by their id (media, favorites, blacklist, ...)
 *  - 1: action feeds
 *  - 2: contextual feeds
 */
open class FeedData(
    manager: FeedManager,
    host: LauncherHost,
    id: Int,
    type: Int,
    items: List<ItemInfo> = emptyList(),
) : BulkItemOperation(manager, host, id, type), Iterable<ItemInfo>, FeedItemsContainer {

    var items: List<ItemInfo> = items
        /**
         * Every assignment also publishes the new list to `itemsRef`, so `currentItems` sees the
         * same list as this property.
         */
        private set(value) {
            field = value
            itemsRef.set(value)
        }

    /**
     * Stays null until `setChildFeeds` is called; until then, propagation does nothing.
     */
    private var childFeeds: List<FeedData>? = null
    private val itemsRef = AtomicReference<List<ItemInfo>>(items)

    init {
        // Default feeds register themselves with the manager
        if (type == 0) {
            manager.setSection(this)
        }
    }

    open val isPersisted: Boolean = true

    /**
     * Gives the readable label used by `toString`; unknown default ids fall back to showing the
     * raw id.
     */
    private fun describeFeed(): String = when (type) {
        0 -> when (id) {
            1 -> "Media"
            4 -> "Favorites"
            6 -> "Most used"
            7 -> "Most used blacklist"
            9 -> "Blacklist"
            5 -> "Home widget"
            2 -> "Imported"
            else -> "DefaultFeed($id)"
        }
        2 -> "ContextualFeed($id)"
        1 -> "ActionFeed($id)"
        else -> "Feed($type|$id)"
    }

    /**
     * This deletes the given items from each child feed, so an item added here leaves the
     * children.
     */
    private fun propagateToChildren(items: List<ItemInfo>) {
        childFeeds?.forEach { it.deleteItems(items) }
    }

    /**
     * Removed items are collected in feed order. If nothing matches, the method returns before
     * notifying anyone or saving.
     */
    private fun removeItemsInternal(items: List<ItemInfo>, updateCache: Boolean) {
        val list = this.items
        if (list.isEmpty()) return
        val removed = mutableListOf<ItemInfo>()
        list.forEach {
            if (items.contains(it))
                removed.add(it)
        }
        if (removed.isEmpty()) return

        removed.forEach {
            it.validate()
        }

        val newList = mutableListOf<ItemInfo>()
        list.forEach {
            if (removed.contains(it).not())
                newList.add(it)
        }

        this.items = newList

        // Only `deleteItems` passes true; `removeItemsSilently` skips the listener calls but still
        // saves.
        if (updateCache && type == 0) {
            removed.forEach { item ->
                context.listeners.forEach {
                    if (it.hasItem(id)) {
                        it.removeItem(id, item)
                    }
                }
            }
        }

        saveFeed()
    }

    private fun saveFeed() {
        if (isPersisted) {
            // Captures the list before launching, so the write stores this snapshot even if
            // `items` changes before the coroutine runs.
            val items = items
            val message = "Save feed: $this"
            // Writes the current item list to the database off the caller's thread
            source.launch(Dispatchers.IO) {
                try {
                    require(items.toList().size == items.size)
                    source.database.feedProfileDao()
                        .setFeedItems(id, type, items)
                } catch (exc: Exception) {
                    // Failures are logged and not rethrown, so the in-memory list and the database
                    // can differ.
                    ErrorLog.logThrowable(exc)
                }
            }
        }
    }

    fun setChildFeeds(feeds: List<FeedData>) {
        childFeeds = feeds
    }

    override fun replaceItems(newItems: List<ItemInfo>) {
        val list = items
        val finalList = newItems.toList() // force copy

        finalList.forEach { it.validate() }

        items = finalList

        if (type == 0) {
            context.listeners.forEach {
                if (it.hasItem(id)) {
                    it.replaceItems(id, list, finalList)
                }
            }
        }

        // Collects items in the new list that were absent from the old one. For example, old [A,B]
        // and new [B,C] gives [C], which is then deleted from the children.
        val newUserAdded = mutableListOf<ItemInfo>()
        finalList.forEach {
            if (list.contains(it).not()) {
                newUserAdded.add(it)
            }
        }

        propagateToChildren(newUserAdded)

        saveFeed()
    }

    override fun deleteItems(items: List<ItemInfo>) {
        removeItemsInternal(items, true)
    }

    override fun insertItems(items: List<ItemInfo>) = updateItems(items)

    open fun removeItemsSilently(items: List<ItemInfo>) {
        removeItemsInternal(items, false)
    }

    fun containsItem(item: ItemInfo): Boolean =
        items.contains(item)

    /**
     * An empty feed counts as not ready.
     */
    override val isReady: Boolean get() = items.isNotEmpty()

    /**
     * Equality and hash use only `id`, so feeds of different types with the same id compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is FeedData && other.id == id

    override fun hashCode(): Int =
        id

    override fun iterator(): Iterator<ItemInfo> =
        items.iterator()

    fun indexOfItem(item: ItemInfo): Int =
        items.indexOf(item)

    override fun toString(): String {
        return "${describeFeed()}: $items"
    }

    /**
     * Replaces the list without validation, listener calls, child propagation or a save.
     */
    fun overwriteItems(list: List<ItemInfo>) {
        items = list
    }

    override fun updateItems(newList: List<ItemInfo>) {
        val list = items

        // Keeps only entries not already in the feed, in their given order. For example, [A,B]
        // updated with [B,C] adds C and becomes [A,B,C].
        val toAdd = mutableListOf<ItemInfo>().apply {
            newList.forEach {
                if (list.contains(it).not()) {
                    add(it)
                }
            }
        }.toList()

        if (toAdd.isEmpty()) return

        toAdd.forEach {
            it.validate()
        }

        val concat = list + toAdd
        items = concat

        if (type == 0) {
            toAdd.forEachIndexed { _, item ->
                context.listeners.forEach {
                    if (it.hasItem(id)) {
                        it.setItem(id, item)
                    }
                }
            }
        }

        propagateToChildren(toAdd)

        saveFeed()
    }

    fun currentItems(): List<ItemInfo> = itemsRef.get() ?: emptyList()
}
