package app.purchase

internal class CalendarIdsSaver(private val calendarManager: CalendarManager, private val currentIds: List<Long>) : (Collection<Long>) -> Unit {

    override fun invoke(selectedIds: Collection<Long>) {
        // The filter lists the hidden calendars: every calendar that was not selected.
        calendarManager.onCalendarIdsSelected(currentIds - selectedIds.toSet())
    }
}
