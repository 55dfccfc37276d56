package app.purchase

/**
 * Only id and iconUrl can be reassigned after construction.
 */
class IconEntry(
        var id: Int,
        val title: String?,
        val packageName: String?,
        val installTime: Long,
        val size: Long,
        val rank: Int,
        val description: String?,
        var iconUrl: String?,
        val flags: Int,
        val width: Int,
        val height: Int,
        val version: Int
)
