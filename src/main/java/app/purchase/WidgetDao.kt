/*
 * Room-style access to the Widget table. Rows go in and out as IconEntry values, with updates to
 * single columns by row id and lookups by package and user or by time stamp.
 */
package app.purchase

/**
 * The Widget table, read and written as IconEntry rows.
 */
interface WidgetDao {
    fun getAll(): Array<IconEntry>

    fun insert(iconEntry: IconEntry)

    fun update(iconEntry: IconEntry)

    fun deleteAll()

    fun deleteById(id: Int)

    fun updateHeight(id: Int, height: Int)

    fun updateAlignment(id: Int, alignment: Int)

    fun getIdsByPackageAndUser(packageName: String?, user: Long): IntArray

    fun getIdByTimeStamp(timeStamp: Long): Int?
}
