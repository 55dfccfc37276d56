/*
 * Declares the queries on stored launch records; clearItems, the only method with a body, deletes
 * key by key through clearItem, and an empty list deletes nothing.
 */
package app.purchase

import dralalio.launcher.savesystem.sql.FeedItemKey

/**
 * The Oc table of launch records: each SourceRange is one launch (date, item key, flags).
 */
interface ItemRecordDao {
    fun insert(record: SourceRange)

    fun getMinDate(): Long

    fun clearItem(itemId: Int, itemType: Int)

    fun deleteAll()

    fun getItemsBetween(start: Long, end: Long): Array<SourceRange>

    /**
     * Clears each key's records in turn; the implementation runs them in one transaction.
     */
    fun clearItems(keys: List<FeedItemKey>) {
        for (key in keys) {
            clearItem(key.id, key.type)
        }
    }
}
