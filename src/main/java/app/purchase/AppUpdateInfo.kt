package app.purchase

/**
 * The App table's columns that tell whether an installed app changed since it was stored.
 */
data class AppUpdateInfo(
    val packageName: String,
    val className: String,
    val user: Long,
    val flags: Int,
    val versionCode: Long,
    val lastUpdatedDate: Long,
    val installDate: Long
)
