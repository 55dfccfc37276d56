/*
 * The Room-style access interface for the Shortcut table. Lookups return a single row or id, or
 * null when nothing matches. Bulk queries return summaries, records or id arrays, and writers
 * insert, update or delete by id. The only method with a body, upsertAll, goes through
 * updateUsage, so each entry becomes one per-row usage write.
 */
package app.purchase

/**
 * The Shortcut table. Type 0 rows are system (pinned or dynamic) shortcuts, type 1 rows belong to
 * one app component; flags bit 2 marks pinned rows and bit 16 sorts a row first.
 */
interface ShortcutDao {
    fun findShortcut(packageName: String?, shortcutId: String?, user: Long): RecordRef?

    fun findIdByShortcutId(packageName: String?, shortcutId: String?, user: Long): Int?

    fun findById(id: Int): RecordRef?

    fun findIdByPackageAndTime(packageName: String?, timeStamp: Long): Int?

    /** The newest type 1 row of this package and class (a null class matches a null class). */
    fun findIdByComponent(packageName: String?, className: String?): Int?

    /** The newest type 1 row of this class. */
    fun findIdByClassName(className: String?): Int?

    fun findIdByTimeStamp(timeStamp: Long): Int?

    fun getShortcutSummaries(): List<ShortcutSummary>

    fun getSummariesForPackage(packageName: String?, user: Long): List<ShortcutSummary>

    fun getShortcutsForComponent(packageName: String?, className: String?, user: Long): List<RecordRef>

    fun getShortcutsOfTypeForComponent(packageName: String?, className: String?, user: Long): List<RecordRef>

    fun getShortcutsExcludingUser(user: Long): List<RecordRef>

    fun getPinnedShortcuts(): List<RecordRef>

    fun getUnpinnedShortcuts(): List<RecordRef>

    fun getIdsByType(type: Int): List<Int?>

    fun getIdsByPackage(packageName: String?, user: Long): IntArray

    fun getIdLabelPairs(): List<ShortcutLabel>

    fun insert(shortcut: RecordRef)

    fun insertAll(shortcuts: List<RecordRef>)

    fun saveShortcut(shortcut: RecordRef)

    fun update(shortcut: RecordRef)

    fun updateUsage(id: Int, usage: Int)

    fun updateNormalizedLabel(id: Int, normalizedLabel: String?)

    fun deleteById(id: Int)

    fun deleteByIdArray(ids: IntArray)

    fun deleteByIdList(ids: List<Int?>)

    fun deleteAll()

    /**
     * Writes each most-used shortcut's rank level as its usage; the implementation runs it in one
     * transaction.
     */
    fun upsertAll(entries: List<MostUsedAppsLoader.AppEntry>) {
        // The entries are written in list order, and an empty list writes nothing.
        for (entry in entries) {
            // The row is found through the entry's app row id, and its rank level is stored as the
            // usage value.
            updateUsage(entry.app.getRow().id, entry.rankLevel)
        }
    }

    /**
     * Pairs a row id with its label for listings; the label can be null.
     */
    class ShortcutLabel(val id: Int, val label: String?)
}
