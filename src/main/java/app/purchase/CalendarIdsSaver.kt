package app.purchase

internal class CalendarIdsSaver(private val calendarManager: CalendarManager, private val currentIds: List<Long>) : (Collection<Long>) -> Unit {

    override fun invoke(selectedIds: Collection<Long>) {
        // Current ids come first, then the newly selected ones; this keeps duplicates.
        calendarManager.onCalendarIdsSelected(currentIds.plus(selectedIds))
    }
}
