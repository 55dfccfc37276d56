package app.purchase

/**
 * One row of the Shortcut table.
 */
class RecordRef(
    var id: Int,
    var packageName: String?,
    var className: String?,
    var user: Long,
    var shortcutId: String?,
    var launchIntents: String?,
    var categories: String?,
    var label: String?,
    var originalLabel: String?,
    var normalizedLabel: String?,
    var flags: Int,
    var icon: ByteArray?,
    var iconColor: Int,
    var originalIcon: ByteArray?,
    var originalIconColor: Int,
    var timeStamp: Long,
    var type: Int,
    var fallbackAppId: Int,
    var appId: Int,
    var usage: Int,
    var iconRes: String?,
    var longLabel: String?,
    var rank: Int
) {
    /** The shortcut's own label (kept once the user renames it). */
    val title: String get() = originalLabel ?: ""
}
