/*
 * Reads and writes CustomIcon rows with raw SQL on the DataBase's writable SQLite handle, with no
 * caching. Every lookup queries the whole table through loadItems and filters the rows in memory.
 * A save replaces any row that conflicts on a unique key. A delete removes the item's rows for
 * every launcher pack.
 */
package app.purchase

import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.savesystem.sql.FeedItemKey

/**
 * The CustomIcon table: the icon a user picked in an icon pack for one item, kept per launcher icon
 * pack (the pack chosen when it was picked).
 */
class CustomIconDao(private val db: DataBase) : SqlStorageBase() {
    /**
     * This is a getter, so each use asks the open helper for the database again instead of holding
     * a handle.
     */
    private val sql get() = db.openHelper.writableDatabase

    /**
     * The row count is read first and each slot moves the cursor once, so column indexes must
     * follow the SELECT order. use closes the cursor even if a read throws.
     */
    override fun loadItems(): List<CustomIconEntity.Uploadable> =
        sql.query("SELECT item_id, icon_icon_pack_package_name, icon_resource_name, launcher_icon_pack_package_name FROM CustomIcon").use { c ->
            List(c.count) { c.moveToNext(); CustomIconEntity.Uploadable(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)) }
        }

    /**
     * infoID must be non-null, or the first !! throws before anything is written. icon_color is
     * always written as 0.
     */
    override fun saveItem(item: CustomIconEntity) = sql.execSQL(
        "INSERT OR REPLACE INTO CustomIcon (item_id, item_type, flags, icon_icon_pack_package_name, icon_resource_name, icon, icon_color, launcher_icon_pack_package_name, suggestion_index, version) VALUES (?,?,?,?,?,?,?,?,?,?)",
        arrayOf(item.infoID!!.id, item.infoID!!.type, item.flags, item.iconIPPN, item.iconResourceName, item.iconBytes, 0, item.launcherIPPN, item.suggestionIndex, item.version)
    )

    /** The icon picked for item [itemId] while [launcherPack] is the chosen pack, or null. */
    fun find(itemId: Int, launcherPack: String?) = loadItems().firstOrNull { it.itemId == itemId && it.launcherIPPN == launcherPack }

    /** Drops the item's picked icons, so it goes back to its default icon. */
    fun delete(key: FeedItemKey) = sql.execSQL("DELETE FROM CustomIcon WHERE item_id = ? AND item_type = ?", arrayOf<Any>(key.id, key.type))

    // Nothing reports results or status to this storage.
    override fun onResult(code: Int, message: String) {}

    override fun onStatus(kind: Int, index: Int, reason: String) {}
}
