/*
 * Defines abstract storage for custom icon entries whose subclasses supply loading, saving and
 * status callbacks, and the concrete helpers turn a FeedItemKey into those calls.
 */
package app.purchase

import dralalio.launcher.savesystem.sql.FeedItemKey

abstract class SqlStorageBase {

    abstract fun loadItems(): List<CustomIconEntity.Uploadable>

    abstract fun saveItem(item: CustomIconEntity)

    abstract fun onResult(code: Int, message: String)

    fun notifyEntry(key: FeedItemKey, reason: String) {
        onStatus(key.kind, key.index, reason)
    }

    fun saveEntry(
        key: FeedItemKey,
        name: String,
        value: String,
        iconBytes: ByteArray,
        sortOrder: Int,
        extra: String,
    ) {
        // Builds the entity with the constants shown, attaches the icon bytes and sort order, then
        // hands it to saveItem.
        val entity = CustomIconEntity(key, 1, name, value, extra, -1, -1)
        entity.iconBytes = iconBytes
        entity.setSortOrder(sortOrder)
        saveItem(entity)
    }

    abstract fun onStatus(kind: Int, index: Int, reason: String)
}
