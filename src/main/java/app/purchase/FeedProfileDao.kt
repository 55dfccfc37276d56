/*
 * Declares the queries for the Feed and ContextualProfile tables and builds feed replacement from
 * them. replaceEntries deletes a feed's rows, then inserts the new list with each item's index as
 * its position. The other replace helpers all go through replaceEntries.
 */
package app.purchase

import dralalio.launcher.savesystem.sql.FeedItemKey

/**
 * The Feed table (ordered item lists, each named by id and type) and the ContextualProfile table
 * (profiles whose feed_type is the id of their Feed items).
 */
abstract class FeedProfileDao {
    abstract fun getFeedItems(type: Int): Array<ItemSlot>

    abstract fun getFeedItemKeys(id: Int, type: Int): List<FeedItemKey>

    abstract fun insertFeedItem(slot: ItemSlot)

    abstract fun insertFeedItems(list: List<ItemSlot>)

    abstract fun deleteFeedItem(id: Int, type: Int)

    abstract fun deleteFeedItems(ids: List<Int?>, type: Int)

    abstract fun deleteAllFeedItems()

    fun deleteAll() = deleteAllFeedItems()

    fun setFeedItems(id: Int, type: Int, items: List<ItemInfo>) = replaceEntries(id, type, items)

    abstract fun insertProfile(contextualProfile: ContextualProfile): Long

    abstract fun getProfileByUuid(uuid: String?): ContextualProfile?

    abstract fun getAllProfiles(): List<ContextualProfile>

    abstract fun getActiveProfiles(): List<ContextualProfile>

    abstract fun deleteProfile(uuid: String?)

    /**
     * Makes itemInfo the only item of feed (id, type).
     */
    open fun replaceItemInfo(id: Int, type: Int, itemInfo: ItemInfo) {
        replaceEntries(id, type, listOf(itemInfo))
    }

    /**
     * Replaces the items of feed (id, type) with list, stored in list order.
     */
    open fun replaceEntries(id: Int, type: Int, list: List<ItemInfo>) {
        // Clearing first means no row from a longer old list survives; an empty list leaves the
        // feed empty.
        deleteFeedItem(id, type)
        // Each slot's position is its index, so [A, B] is stored as 0 and 1, keyed by each item's
        // getRow.
        insertFeedItems(list.mapIndexed { index, item -> ItemSlot(id, type, item.getRow(), index) })
    }
}
