package app.purchase

import dralalio.launcher.core.LauncherHost

/**
 * Bulk item operation.
 */
abstract class BulkItemOperation(
    protected val context: FeedManager,
    protected val source: LauncherHost,
    val priority: Int,
    val limit: Int
) {
    /** The feed's id and type. */
    val id get() = priority
    val type get() = limit

    /** Inserts the specified collection of items into this collection. */
    abstract fun insertItems(items: List<ItemInfo>)

    /** Removes the specified collection of items from this collection. */
    abstract fun deleteItems(items: List<ItemInfo>)

    /** Whether this operation is ready. */
    abstract val isReady: Boolean

    /** Refreshes the specified collection of items in this collection. */
    abstract fun updateItems(items: List<ItemInfo>)

    /** Inserts the specified item into this collection. */
    fun insertItem(item: ItemInfo) = insertItems(listOf(item))

    /** Refreshes the specified item in this collection. */
    fun updateItem(item: ItemInfo) = updateItems(listOf(item))

    /** Removes the specified item in this collection. */
    fun deleteItem(item: ItemInfo) = deleteItems(listOf(item))
}
