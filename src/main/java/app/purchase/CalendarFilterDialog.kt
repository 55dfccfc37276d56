package app.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.ItemDialog

internal class CalendarFilterDialog(private val calendarManager: CalendarManager, private val calendars: List<CalendarManager.EventSource>, private val selectedIds: List<Long>, private val currentIds: List<Long>) : (ItemDialog<Long>.Builder) -> Unit {

    override fun invoke(f: ItemDialog<Long>.Builder) {
        f.setTitleRes(R.string.pref_calendar_filter)
        f.setCancelable()

        //group the calendars by account name
        var lastHeader: String? = null
        // A header is added only when the account name changes, so calendars must be ordered by
        // account or one account gets several headers.
        for (i in calendars.indices) {
            val accountName = calendars[i].getAccountName()
            if (accountName != lastHeader) {
                lastHeader = accountName
                f.setHeader(lastHeader)
            }

            //calendar names that are empty or repeat the account name are shown with the placeholder name
            var calendarName: CharSequence? = calendars[i].getName()
            if (calendarName.isNullOrEmpty() || calendarName == lastHeader) {
                calendarName = null
            }

            if (calendarName == null) {
                calendarName = calendarManager.context.getString(R.string.events_placeholder_name)
            }

            f.addItem(calendars[i].getId(), title = calendarName)
            f.setSelected(selectedIds)
        }

        // Chosen ids go to CalendarIdsSaver, which hides the calendars of currentIds left unchosen.
        f.setPositiveButton(false, listener = CalendarIdsSaver(calendarManager, currentIds))
    }
}

private fun CalendarManager.EventSource.getAccountName() = accountName
private fun CalendarManager.EventSource.getName() = name
private fun CalendarManager.EventSource.getId() = id
