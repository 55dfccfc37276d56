/*
 * A plain description of a column. ColumnType has only the value OBJECT.
 */
package app.purchase

/**
 * A column: its value type, the class its values have, its name, the name shown for it and its
 * index key.
 */
open class ColumnBase(
    val type: ColumnType,
    val cls: Class<*>?,
    val columnName: String?,
    val displayName: String?,
    val indexKey: Int
)

enum class ColumnType {
    OBJECT
}
