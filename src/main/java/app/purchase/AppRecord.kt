/*
 * A mutable row of the App table. All columns come in the constructor, while the icon and both
 * labels are filled in afterwards. The read-only aliases expose columns under other names.
 */
package app.purchase

/**
 * One row of the App table. icon, label and normalizedLabel are set after construction.
 */
class AppRecord(
    var id: Int,
    var packageName: String,
    var className: String,
    var user: Long,
    var flags: Int,
    var iconColor: Int,
    var versionCode: Long,
    var installDate: Long,
    var addedToDbDate: Long,
    var lastUpdatedDate: Long,
    var usage: Int,
    var rank: Int,
    var storeCat: Int,
    var categories: Long
) {
    @JvmField
    var icon: ByteArray? = null

    /**
     * Reading label or normalizedLabel before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var label: String

    lateinit var normalizedLabel: String

    /* The columns under the names the app sync uses; last_updated_date is also when the app was last
     * seen installed. */
    val componentName get() = className
    val userSerial get() = user
    val lastSeen get() = lastUpdatedDate
    val lastVersionCode get() = versionCode
    val lastUpdate get() = lastUpdatedDate
    val slot get() = id

    /**
     * Has the same effect as assigning icon directly. A null clears it.
     */
    fun setIconBytes(bytes: ByteArray?) {
        icon = bytes
    }
}
