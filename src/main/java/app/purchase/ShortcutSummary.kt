package app.purchase

/**
 * The Shortcut table's columns that identify a stored system shortcut (type 0).
 */
data class ShortcutSummary(
    val id: Int,
    val shortcutId: String?,
    val timeStamp: Long,
    val packageName: String?,
    val user: Long,
    val flags: Int
)
