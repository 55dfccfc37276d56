package app.purchase

class CalendarEvent(val eventId: Int,
                    val title: String,
                    val location: String,
                    val startTime: Long,
                    val color: Int,
                    val status: Int,
                    val description: String,
                    val organizer: String,
                    val priority: Int,
                    val durationMinutes: Int,
                    val endTime: Long) {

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
