/*
 * Fills a cancelable confirm dialog with the calendar filter summary and a neutral button
 * reporting no calendars found.
 */
package app.purchase

import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog

internal object NoCalendarsDialog : (ConfirmDialog.Builder) -> Unit {

    override fun invoke(f: ConfirmDialog.Builder) {
        f.setSummaryRes(R.string.pref_calendar_filter)
        f.setNeutralButtonRes(R.string.error_no_calendars_found)
        f.setCancelable()
    }
}
