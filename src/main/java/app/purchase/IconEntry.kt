package app.purchase

/**
 * One row of the Widget table. Only id and normalizedLabel can be reassigned after construction.
 */
class IconEntry(
        var id: Int,
        val packageName: String?,
        val className: String?,
        val user: Long,
        val timeStamp: Long,
        val widgetId: Int,
        val label: String?,
        var normalizedLabel: String?,
        val width: Int,
        val height: Int,
        val alignment: Int,
        val flags: Int
)
