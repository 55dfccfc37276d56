/*
 * Reads the device calendar through the Android calendar provider and drives the calendar dialogs
 * and tips around it. Queries go through safeQuery, so a missing permission yields no rows, and
 * they are narrowed by a comma-separated list of hidden calendar ids kept in launcher prefs. The
 * filter dialog writes that list back through onCalendarIdsSelected. Onboarding asks for
 * READ_CALENDAR and marks entitlement 2 when access is granted, which later lets
 * showOnboardingIfNeeded open the events sheet. Entitlement 1 gates the onboarding tip, which is
 * registered from onStateChanged and opens the events toggle dialog.
 */
package app.purchase

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.dialog.SelectionDialog
import dralalio.launcher.dialog.SimpleSheetDialog
import dralalio.launcher.util.PermissionResult
import dralalio.launcher.util.clearTimeOfDay
import dralalio.launcher.util.toJulianDay
import dralalio.launcher.weather.WeatherProvider
import app.purchase.PurchaseModel.WeatherEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as a purchase state listener and a tip observer for the same component, so one instance
 * both registers the calendar tip and builds it.
 */
class CalendarManager(internal val launcher: AppComponent) : PurchaseModel.StateListener, TipObserver {
    /**
     * Captured once at construction; the query helpers use it for the content resolver.
     */
    internal val context = launcher.context

    init {
        // Registers this manager through the addListener extension at the end of the file, so
        // onStateChanged can register the tip.
        launcher.restored.addListener(this, true)
    }

    /**
     * Returns null instead of throwing when the provider refuses access. Callers use ?.use, so a
     * refused query simply produces an empty list.
     */
    private fun safeQuery(uri: Uri, projection: Array<String>?, selection: String?, sortOrder: String?): Cursor? {
        return try {
            context.contentResolver.query(uri, projection, selection, null, sortOrder)
        } catch (_: SecurityException) {
            null
        }
    }

    /**
     * Returns the ids of calendars the user hid. An empty or absent pref means no calendar is
     * hidden.
     */
    private fun getCalendarIdFilter(): List<Long> {
        val filterString = launcher.prefs.getString("dralalio.launcher.key.CALENDAR_ID_FILTER", "") ?: ""
        if (filterString.isEmpty()) return listOf()

        return try {
            // A single malformed entry makes the whole filter empty, so the queries then show
            // every calendar.
            filterString.split(",").map { it.toLong() }
        } catch (_: NumberFormatException) {
            listOf()
        }
    }

    /**
     * Maps each instance row to a DetailedCalendarEvent with location and display color. Every
     * event gets the zone offset taken at the given timestamp, not each event's own offset.
     */
    @SuppressLint("InlinedApi")
    private fun queryEvents(uri: Uri, selection: String?, timestamp: Long): List<DetailedCalendarEvent> {
        val events: MutableList<DetailedCalendarEvent> = mutableListOf()
        val timeZoneOffset = getTimeZoneOffset(timestamp)

        // Rows come ordered by begin time and then event id, so the returned list is
        // chronological.
        safeQuery(uri, eventProjectionWithDetails, selection, "begin ASC, event_id ASC")?.use { cursor ->
            val idColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)
            val nameColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.TITLE)
            val beginColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.BEGIN)
            val endColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.END)
            val startDayColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.START_DAY)
            val endDayColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.END_DAY)
            val isAllDayColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)
            val locationColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION)
            val displayColorColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.DISPLAY_COLOR)

            while (cursor.moveToNext()) {
                val calendarEvent = DetailedCalendarEvent(
                    cursor.getLong(idColumnIndex),
                    cursor.getString(nameColumnIndex) ?: "",
                    cursor.getLong(beginColumnIndex),
                    cursor.getLong(endColumnIndex),
                    cursor.getInt(startDayColumnIndex),
                    cursor.getInt(endDayColumnIndex),
                    cursor.getInt(isAllDayColumnIndex) != 0,
                    cursor.getString(locationColumnIndex) ?: "",
                    cursor.getInt(displayColorColumnIndex),
                    timeZoneOffset
                )
                // Skips rows equal to one already collected, as well as rows whose title is blank
                // after the null-to-empty mapping.
                if (!events.contains(calendarEvent) && !calendarEvent.title.isBlank()) {
                    events.add(calendarEvent)
                }
            }
        }

        return events
    }

    /**
     * Offset in milliseconds from UTC for the device's default zone at that instant, so daylight
     * saving time at that moment is included.
     */
    private fun getTimeZoneOffset(timestamp: Long) = TimeZone.getDefault().getOffset(timestamp)

    /**
     * Stores the ids comma-joined, the same format getCalendarIdFilter splits; an empty list
     * stores an empty string, which reads back as no filter.
     */
    private fun saveCalendarIdFilter(calendarIdFilter: List<Long>) {
        val calendarIdFilterString = calendarIdFilter.joinToString(",")
        launcher.prefs.edit().putString("dralalio.launcher.key.CALENDAR_ID_FILTER", calendarIdFilterString).apply()
    }

    /**
     * Lists every calendar the provider returns, hidden ones included, so the filter dialog can
     * offer all of them.
     */
    private fun getCalendars(): List<EventSource> {
        val eventSources = mutableListOf<EventSource>()
        val uri = Calendars.CONTENT_URI.buildUpon().build()

        // Sorted by account, then display name, then id, so calendars of one account appear
        // together in the selector.
        safeQuery(uri, calendarProjection, null, "account_name ASC, calendar_displayName ASC, _id ASC")?.use { cursor ->
            val idColumnIndex = cursor.getColumnIndex(Calendars._ID)
            val nameColumnIndex = cursor.getColumnIndex(Calendars.CALENDAR_DISPLAY_NAME)
            val accountNameColumnIndex = cursor.getColumnIndex(Calendars.ACCOUNT_NAME)

            while (cursor.moveToNext()) {
                eventSources.add(
                    EventSource(
                        cursor.getLong(idColumnIndex),
                        cursor.getString(nameColumnIndex),
                        cursor.getString(accountNameColumnIndex),
                    )
                )
            }
        }

        return eventSources
    }

    /**
     * The Instances URI carries its time window as two appended path segments, begin then end
     * millis; the provider expands recurring events into instances within that window.
     */
    private fun buildInstancesUri(startMillis: Long, endMillis: Long): Uri {
        val builder: Uri.Builder = CalendarContract.Instances.CONTENT_URI.buildUpon()
        ContentUris.appendId(builder, startMillis)
        ContentUris.appendId(builder, endMillis)
        return builder.build()
    }

    private fun showCalendarSelector(calendarSources: List<EventSource>) {
        // With no calendars there is nothing to filter, so only a titled confirm dialog is shown.
        if (calendarSources.isEmpty()) {
            launcher.dialogManager.replaceActiveDialog(ConfirmDialog(launcher) {
                setSummaryRes(R.string.calendar_dialog_title)
            })
            return
        }

        val calendarIds = calendarSources.map { it.id }
        // Enabled ids are all ids minus the hidden ones: ids [1,2,3] with filter [2] give [1,3].
        // Hidden ids of calendars that no longer exist drop out of the subtraction.
        val enabledCalendarIds = calendarIds - getCalendarIdFilter()
        launcher.dialogManager.replaceActiveDialog(
            SelectionDialog(launcher, CalendarFilterDialog(this, calendarSources, enabledCalendarIds, calendarIds))
        )
    }

    /**
     * Explains the agenda, shows two sample events and asks for calendar access when the positive
     * button is pressed.
     */
    private fun showCalendarOnboardingDialog() {
        launcher.dialogManager.replaceActiveDialog(ConfirmDialog(launcher, false) {
            setSummaryRes(R.string.calendar_dialog_title)
            setMessage(R.string.pref_calendar_agenda_launch_tip_short)
            // getPreviewEvents always returns two events, which the indexes 0 and 1 below rely on.
            setContentView(R.layout.dialog_content_calendar_agenda) { scope, view ->
                val previewEvents = getPreviewEvents()
                val firstEventView = view.findViewById<View>(R.id.event_1)
                val secondEventView = view.findViewById<View>(R.id.event_2)
                EventViewHolder(firstEventView).bind(AgendaAdapter.EventItem(launcher, previewEvents[0]))
                EventViewHolder(secondEventView).bind(AgendaAdapter.EventItem(launcher, previewEvents[1]))
                // Starts both views transparent so the coroutine launched next can animate them to
                // full opacity.
                firstEventView.alpha = 0f
                secondEventView.alpha = 0f
                // Fade the preview events in
                scope.launch {
                    firstEventView.animate().alpha(1f)
                    secondEventView.animate().alpha(1f)
                }
            }
            setPositiveButton(R.string.button_okay) { dialog, _ ->
                dialog.launch {
                    // The request suspends inside the sheet's scope. Only a grant marks
                    // entitlement 2, which showOnboardingIfNeeded checks to show the events sheet
                    // next time.
                    when (dialog.launcher.permissionHelper.requestPermission("android.permission.READ_CALENDAR")) {
                        PermissionResult.GRANTED -> {
                            dialog.launcher.purchase.markEntitled(2L)
                            dialog.launcher.navigator.refreshCalendar()
                            dialog.dismiss()
                        }
                        // A plain denial leaves the sheet open so the user can press the button
                        // again.
                        PermissionResult.DENIED -> {
                        }
                        // The system will no longer prompt, so the sheet is replaced by the
                        // permission-required dialog.
                        PermissionResult.PERMANENTLY_DENIED -> {
                            requestCalendarPermission()
                            dialog.dismiss()
                        }
                    }
                }
            }
            // Through the extension below, this fills the dialog's neutral button slot.
            setNegativeButton(R.string.button_cancel) { dialog, _ -> dialog.dismiss() }
        })
    }

    /**
     * Like queryEvents but without location or color. The sort is anchored to the day of the given
     * timestamp.
     */
    private fun queryEventsForDay(uri: Uri, selection: String?, timestamp: Long): List<CalendarEvent> {
        val events: MutableList<CalendarEvent> = mutableListOf()
        val timeZoneOffset = getTimeZoneOffset(timestamp)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val startDay = toJulianDay(calendar)
        // Each equality is 1 or 0, so with DESC, instances starting on that day come first, then
        // those ending on it, then the rest by start day. Within that, allDay ASC places timed
        // events (0) before all-day ones (1).
        val sortByClause = String.format(
            Locale.ROOT,
            "startDay = %d DESC, endDay = %d DESC, startDay ASC, allDay ASC, begin ASC,  event_id ASC",
            startDay,
            startDay
        )

        // Uses the shorter projection, since CalendarEvent takes no location or color.
        safeQuery(uri, eventProjection, selection, sortByClause)?.use { cursor ->
            val idColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)
            val nameColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.TITLE)
            val beginColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.BEGIN)
            val endColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.END)
            val startDayColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.START_DAY)
            val endDayColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.END_DAY)
            val isAllDayColumnIndex = cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY)

            while (cursor.moveToNext()) {
                val calendarEvent = CalendarEvent(
                    cursor.getLong(idColumnIndex),
                    cursor.getString(nameColumnIndex) ?: "",
                    cursor.getLong(beginColumnIndex),
                    cursor.getLong(endColumnIndex),
                    cursor.getInt(startDayColumnIndex),
                    cursor.getInt(endDayColumnIndex),
                    cursor.getInt(isAllDayColumnIndex) != 0,
                    timeZoneOffset
                )
                if (!events.contains(calendarEvent) && !calendarEvent.title.isBlank()) {
                    events.add(calendarEvent)
                }
            }
        }

        return events
    }

    /**
     * Name and account are nullable because the provider may return null for either column.
     */
    data class EventSource(val id: Long, val name: String?, val accountName: String?)

    /**
     * Asks for READ_CALENDAR first and only queries calendars once it is granted; the provider
     * query runs on the IO dispatcher.
     */
    fun showCalendarFilterSelection() {
        launcher.launch {
            when (launcher.permissionHelper.requestPermission("android.permission.READ_CALENDAR")) {
                PermissionResult.GRANTED -> {
                    val calendarSelectorList = withContext(Dispatchers.IO) { getCalendars() }
                    // Back on the launcher's coroutine context after withContext, so the dialog is
                    // shown from there.
                    showCalendarSelector(calendarSelectorList)
                }
                PermissionResult.DENIED -> {
                }
                // The system will no longer prompt, so the app's own explanation dialog is shown
                // instead.
                PermissionResult.PERMANENTLY_DENIED -> requestCalendarPermission()
            }
        }
    }

    fun requestCalendarPermission() {
        launcher.permissionHelper.showPermissionRequiredDialog(
            launcher,
            "android.permission.READ_CALENDAR",
            R.string.dialog_permission_required_calendar_appointments
        )
    }

    /**
     * Passes both the stored events setting and the current state flag to the click listener,
     * which decides what the confirm dialog does.
     */
    fun showEventsToggleDialog() {
        val settingEnabledAlready = launcher.prefs.getBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", false)
        val isActive = launcher.restored.state.isActive
        launcher.dialogManager.replaceActiveDialog(
            ConfirmDialog(launcher, false, CalendarEnableClickListener(this, isActive, settingEnabledAlready))
        )
    }

    fun showOnboardingIfNeeded(weatherProvider: WeatherProvider?) {
        val hasCalendarPermission = launcher.permissionHelper.hasCalendarPermission()
        // The events sheet is shown once onboarding is done (entitlement 2, marked when calendar
        // access is granted) and either calendar permission or a weather provider exists.
        // Otherwise the plain onboarding dialog opens.
        if (launcher.purchase.isEntitled(2L) && (hasCalendarPermission || weatherProvider != null)) {
            // The model receives a callback and decides when to hand its finished dialog to the
            // dialog manager.
            CalendarDialogModel(launcher, this, weatherProvider, hasCalendarPermission) {
                launcher.dialogManager.replaceActiveDialog(it)
            }
        } else {
            showCalendarOnboardingDialog()
        }
    }

    /**
     * The window runs from now to 1 ms before midnight starting the day offset days ahead. For
     * example, offset 2 at 15:00 covers the rest of today and all of tomorrow.
     */
    fun getEventsForDayOffset(offset: Int): List<DetailedCalendarEvent> {
        val calendar = Calendar.getInstance()
        val startMillis = calendar.timeInMillis

        calendar.add(Calendar.DATE, offset)
        // Applied after the date shift, so the end falls on the shifted day's midnight rather than
        // the current time of day.
        calendar.clearTimeOfDay()

        val uri = buildInstancesUri(startMillis, calendar.timeInMillis - 1)
        val selection = buildSelectionClause(null)

        return queryEvents(uri, selection, startMillis)
    }

    /**
     * The tip is offered whenever entitlement 1 is held, whatever the tip type.
     */
    override fun shouldShowTip(tipType: TipType) = launcher.purchase.isEntitled(1L)

    /** Saves the hidden calendars chosen in the filter dialog. */
    fun onCalendarIdsSelected(calendarIdFilter: List<Long>) = saveCalendarIdFilter(calendarIdFilter)

    /**
     * Builds a view intent for the calendar provider's time path, which calendar apps handle by
     * opening at that moment; it defaults to now.
     */
    fun createViewTimeIntent(timeMillis: Long = Calendar.getInstance().timeInMillis): Intent {
        val builder = CalendarContract.CONTENT_URI.buildUpon()
        builder.appendPath("time")
        ContentUris.appendId(builder, timeMillis)
        return Intent(Intent.ACTION_VIEW)
            .setData(builder.build())
    }

    /**
     * Registers the tip on each state change while entitlement 1 holds; the event itself is not
     * inspected.
     */
    override fun onStateChanged(event: WeatherEvent) {
        if (launcher.purchase.isEntitled(1L)) {
            launcher.tipRegistry.register(TipType.PRO_ONBOARDING_CALENDAR, this)
        }
    }

    /**
     * Also applies the hidden calendar filter. The range start doubles as the anchor day for the
     * sort in queryEventsForDay.
     */
    fun getEventsInRange(currentMonthStart: Long, currentMonthEnd: Long): List<CalendarEvent> {
        val uri = buildInstancesUri(currentMonthStart, currentMonthEnd)
        val selection = buildSelectionClause("selfAttendeeStatus != 2") // 2 = STATUS_DECLINED
        return queryEventsForDay(uri, selection, currentMonthStart)
    }

    /**
     * Builds two sample events for the onboarding preview without touching the provider: an
     * all-day event at the current instant and an evening event.
     */
    fun getPreviewEvents(): List<DetailedCalendarEvent> {
        val context = launcher.context
        val calendar = Calendar.getInstance()
        // The Julian day is taken before the hours are changed, so both samples are placed on
        // today.
        val startDay = toJulianDay(calendar)
        val timeMillis = calendar.timeInMillis
        val timeZoneOffset = getTimeZoneOffset(timeMillis)

        calendar.set(Calendar.HOUR_OF_DAY, 22)
        calendar.set(Calendar.MINUTE, 30)
        val event2BeginTime = calendar.timeInMillis

        // Calendar is lenient by default, so hour 24 rolls over to midnight at the start of
        // tomorrow, ending the second sample at the day boundary.
        calendar.set(Calendar.HOUR_OF_DAY, 24)
        calendar.set(Calendar.MINUTE, 0)
        val event2EndTime = calendar.timeInMillis

        return listOf(
            DetailedCalendarEvent(
                0,
                context.getString(R.string.calendar_preview_event_birthday),
                timeMillis,
                timeMillis,
                startDay,
                startDay,
                true,
                "",
                ContextCompat.getColor(context, R.color.niagara_light_blue),
                timeZoneOffset
            ),
            DetailedCalendarEvent(
                1,
                context.getString(R.string.calendar_preview_event_movie_night),
                event2BeginTime,
                event2EndTime,
                startDay,
                startDay,
                false,
                "",
                ContextCompat.getColor(context, R.color.niagara_mid_blue),
                timeZoneOffset
            )
        )
    }

    /**
     * Adds an exclusion for hidden calendars to the given clause. Base "selfAttendeeStatus != 2"
     * with filter [4,7] gives "selfAttendeeStatus != 2 AND calendar_id NOT IN (4,7)"; an empty
     * filter returns the base unchanged, null included.
     */
    private fun buildSelectionClause(baseClause: String?): String? {
        val calendarIdFilter = getCalendarIdFilter()

        if (calendarIdFilter.isEmpty()) {
            return baseClause
        }

        val selectionBuilder = StringBuilder()
        // The AND joiner is added only when there is a base clause, so a null base yields just the
        // NOT IN part.
        if (!baseClause.isNullOrEmpty()) {
            selectionBuilder.append(baseClause).append(" AND ")
        }

        return selectionBuilder
            .append(CalendarContract.Instances.CALENDAR_ID).append(" NOT IN (")
            .apply {
                calendarIdFilter.forEachIndexed { index, calendarId ->
                    if (index != 0) {
                        append(",")
                    }
                    append(calendarId)
                }
            }
            .append(")")
            .toString()
    }

    /**
     * Tapping the tip's action opens the same toggle dialog as showEventsToggleDialog.
     */
    override fun buildTip(builder: Tip.Builder): Tip {
        return Tip(
            builder,
            titleRid = R.string.pref_calendar_home_events_explanation,
            subtitleRid = R.string.button_more,
            iconRid = R.drawable.ic_event_24dp,
            action = { showEventsToggleDialog() })
    }

    /**
     * Column indexes are looked up by name in the query loops, so the index notes on these arrays
     * describe order only.
     */
    companion object {
        private val calendarProjection = arrayOf(
            Calendars._ID, // 0
            Calendars.CALENDAR_DISPLAY_NAME, // 1
            Calendars.CALENDAR_COLOR, // 2
            Calendars.ACCOUNT_NAME // 3
        )

        /**
         * Shared prefix of both event projections, so indexes 0 to 6 match in both.
         */
        private val eventProjection = arrayOf(
            CalendarContract.Instances.EVENT_ID, // 0
            CalendarContract.Instances.TITLE, // 1
            CalendarContract.Instances.BEGIN, // 2
            CalendarContract.Instances.END, // 3
            CalendarContract.Instances.START_DAY, // 4
            CalendarContract.Instances.END_DAY, // 5
            CalendarContract.Instances.ALL_DAY, // 6
        )

        /**
         * Extends the base projection with calendar id, location and display color for
         * DetailedCalendarEvent.
         */
        @SuppressLint("InlinedApi")
        private val eventProjectionWithDetails = eventProjection + arrayOf(
            CalendarContract.Instances.CALENDAR_ID, // 7
            CalendarContract.Instances.EVENT_LOCATION, // 8
            CalendarContract.Instances.DISPLAY_COLOR, // 9
        )
    }
}

// The names this file reaches the component's members and the dialog builders by.
private val AppComponent.restored get() = purchaseModel
/**
 * Resolves to the same purchaseModel as restored, so listener registration, state and entitlements
 * all go to one object.
 */
private val AppComponent.purchase get() = purchaseModel
private val AppComponent.permissionHelper get() = permissions
/**
 * Forwards only the listener to byTree; the notifyNow argument is not passed on.
 */
private fun PurchaseModel.addListener(listener: PurchaseModel.StateListener, notifyNow: Boolean) = byTree(listener)
private fun ConfirmDialog.Builder.setMessage(@StringRes res: Int) = setMessageRes(res)
/**
 * The binder receives the builder's context as the coroutine scope, which the preview uses to
 * launch its fade-in.
 */
private fun ConfirmDialog.Builder.setContentView(@LayoutRes res: Int, binder: (CoroutineScope, View) -> Unit) =
    setItems(res) { binder(this, it) }
/**
 * Wraps the sheet in an OnboardingSheet so the button handler can launch coroutines in its scope
 * and dismiss it.
 */
private fun ConfirmDialog.Builder.setPositiveButton(@StringRes res: Int, listener: (OnboardingSheet, View) -> Unit) =
    setPositiveButtonRes(res) { listener(OnboardingSheet(this), it) }
/**
 * Despite its name, this fills the neutral button slot of the dialog.
 */
private fun ConfirmDialog.Builder.setNegativeButton(@StringRes res: Int, listener: (OnboardingSheet, View) -> Unit) =
    setNeutralButtonRes(res) { listener(OnboardingSheet(this), it) }

/** The onboarding sheet as its buttons see it: dismissing closes it through the dialog manager. */
private class OnboardingSheet(private val sheet: SimpleSheetDialog) : CoroutineScope by sheet {
    val launcher get() = sheet.launcher
    /**
     * Closes the wrapped sheet directly with close().
     */
    fun dismiss() = sheet.close()
}
