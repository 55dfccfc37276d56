/*
 * Turns a Cursor's current row into an array of plain values, one per column, choosing each getter
 * from the type the column reports. Mapper is a one-method conversion interface with no caller in
 * this file.
 */
package app.purchase

import android.database.Cursor

/**
 * Reads rows of a Cursor; a Mapper turns one value into another (CursorMapper: a Cursor into its
 * current row).
 */
object CursorQuery {
    interface Mapper {
        fun map(value: Any?): Any?
    }

    /**
     * The current row's values, one per column, as SQLite typed them (Long, Double, String,
     * ByteArray or null).
     */
    @JvmStatic
    fun readRow(cursor: Cursor): Array<Any?> = Array(cursor.columnCount) { i ->
        when (cursor.getType(i)) {
            // Any type not matched above, such as a NULL column, becomes null.
            Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
            Cursor.FIELD_TYPE_STRING -> cursor.getString(i)
            Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(i)
            else -> null
        }
    }
}
