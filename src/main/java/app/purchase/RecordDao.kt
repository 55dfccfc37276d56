/*
 * Abstract access layer for app records: subclasses supply the queries and writes, and this class
 * adds wrappers over them. The count queries become booleans, and deleteAll and insertAll forward
 * to innerClearAll and innerSave. recentLaunchIds drops null ids from getRecentIds, and applyMoves
 * writes each entry's rank through innerSetUsage.
 */
package app.purchase

abstract class RecordDao {
    abstract fun findByKeys(query: String?, key: String?, parentId: Long): AppRecord?

    abstract fun findIdByKeys(query: String?, key: String?, parentId: Long): Int?

    abstract fun getBlobByKeys(query: String?, key: String?, parentId: Long): ByteArray?

    abstract fun getRecordsByKey(query: String?, parentId: Long): List<AppRecord?>

    abstract fun findIdByName(name: String?, parentId: Long): Int?

    abstract fun getRecentIds(maxEntries: Long, minEntries: Int): List<Int?>

    abstract fun getLastId(): Int?

    abstract fun getByParent(parentId: Long): List<AppRecord>

    abstract fun getById(id: Int): AppRecord?

    abstract fun getAll(): Array<AppRecord?>

    abstract fun getAllMeta(): Array<AppUpdateInfo?>

    abstract fun innerSetUsage(id: Int, rank: Int)

    abstract fun getEvents(): Array<AppSummary?>

    abstract fun getBlob(id: Int): ByteArray?

    abstract fun getIdsByKey(query: String?, parentId: Long): IntArray?

    abstract fun insert(record: AppRecord?)

    abstract fun updateArray(vararg records: AppRecord?)

    abstract fun update(record: AppRecord?)

    abstract fun deleteByIds(id: List<Int?>?)

    abstract fun deleteByIdArray(id: IntArray?)

    abstract fun innerSave(record: List<AppRecord?>?)

    abstract fun replaceAll(records: List<AppRecord?>?)

    fun isEmpty(names: List<String?>?): Boolean =
        countNames(names) == 0

    abstract fun countNames(k: List<String?>?): Int

    abstract fun countByName(name: String?): Int

    /**
     * True only for exactly one match, so a name stored twice reads as absent; exists relies on
     * this too.
     */
    fun hasName(name: String?): Boolean =
        countByName(name) == 1

    abstract fun innerClearAll()

    fun deleteAll() = innerClearAll()

    fun insertAll(records: List<AppRecord?>?) = innerSave(records)

    /** Ids of the apps installed after [after], newest first, at most [limit]. */
    fun recentLaunchIds(after: Long, limit: Int): List<Int> = getRecentIds(after, limit).filterNotNull()

    fun exists(packageName: String?): Boolean = hasName(packageName)

    /**
     * Entries are applied in array order and null entries are skipped; subclasses may override
     * this.
     */
    open fun applyMoves(moves: Array<MostUsedAppsLoader.AppEntry?>) {
        for (mv in moves) {
            if (mv != null) {
                val entry = mv.app.getRow()
                // Any row whose type is not 0 stops the loop with IllegalStateException; ranks
                // already written for earlier entries stay written.
                if (entry.type != 0) {
                    throw IllegalStateException("Check failed.".toString())
                }

                innerSetUsage(entry.id, mv.rankLevel)
            }
        }
    }
}
