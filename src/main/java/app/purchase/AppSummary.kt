package app.purchase

/**
 * The App table's columns that make an app a stored item: all but the icon, the store category,
 * the version code and the dates.
 */
class AppSummary(val id: Int,
                 val packageName: String,
                 val className: String,
                 val user: Long,
                 val flags: Int,
                 val iconColor: Int,
                 val label: String,
                 val normalizedLabel: String,
                 val usage: Int,
                 val rank: Int,
                 val categories: Long) {

    /**
     * Arguments go by position and several share a type (Int, Long), so a swapped order would
     * still compile but mix up fields.
     */
    constructor(record: AppRecord) : this(
        record.id,
        record.packageName,
        record.className,
        record.user,
        record.flags,
        record.iconColor,
        record.label,
        record.normalizedLabel,
        record.usage,
        record.rank,
        record.categories
    )
}
