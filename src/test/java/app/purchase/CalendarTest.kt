/*
 * A stub calendar content provider, plus tests that read through it: the component's calendar
 * queries, the calendar filter dialog, and the agenda tap flow from onboarding to the events
 * sheet. The provider records each query's selection in a static field so tests can check the SQL
 * filter the launcher built. setUp registers the provider and clears that field before every test.
 */
package app.purchase

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars as C
import android.provider.CalendarContract.Instances as I
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.edit
import app.purchase.GlanceTests.idle
import app.purchase.GlanceTests.layOut
import app.purchase.GlanceTests.texts
import app.purchase.GlanceTests.views
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's calendar provider: two calendars, and today's instances (one repeated, one untitled). */
class FakeCalendarProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query answers the same fixed rows, chosen by the first path segment only. Selection
     * and arguments are ignored apart from being recorded.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        lastSelection = selection
        val cursor = MatrixCursor(projection)
        // Events start an hour from now and last 30 minutes, which keeps them inside today in most
        // cases.
        val begin = System.currentTimeMillis() + 3_600_000
        // Two calendars, ids 3 and 7. The second has an empty name, to exercise the placeholder.
        val rows = if (uri.pathSegments[0] == "calendars") listOf(3L to "Work", 7L to "").map {
            mapOf(C._ID to it.first, C.CALENDAR_DISPLAY_NAME to it.second, C.ACCOUNT_NAME to "ann@example.org")
        } else listOf("Standup", "Standup", " ").map { mapOf(I.TITLE to it, I.BEGIN to begin, I.END to begin + 1_800_000) }
        // A requested column that the row lacks is filled with 0. A null projection fails here.
        rows.forEach { row -> cursor.addRow(projection!!.map { row[it] ?: 0 }) }
        return cursor
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Static, so it outlives provider instances. setUp resets it between tests.
         */
        var lastSelection: String? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val component get() = LauncherApplication[context]

    @Before
    fun setUp() {
        // Installs the stub under the real calendar authority, so CalendarContract URIs reach it.
        Robolectric.setupContentProvider(FakeCalendarProvider::class.java, CalendarContract.AUTHORITY)
        FakeCalendarProvider.lastSelection = null
    }

    @Test
    fun eventsOfDayDropRepeatsAndUntitledAndHideFilteredCalendars() {
        val calendar = component.calendar
        // Three instance rows come back but only one event remains: the repeat and the blank title
        // are dropped.
        assertEquals(listOf("Standup"), calendar.getEventsForDayOffset(1).map { it.title })
        // Without a filter the launcher sends no selection at all.
        assertNull(FakeCalendarProvider.lastSelection)

        component.sharedPreferences.edit(commit = true) { putString("dralalio.launcher.key.CALENDAR_ID_FILTER", "3,7") }
        calendar.getEventsForDayOffset(1)
        // Both stored ids are excluded.
        assertEquals("calendar_id NOT IN (3,7)", FakeCalendarProvider.lastSelection)
        calendar.getEventsInRange(0L, 1L)
        // The range query adds its own condition in front of the same calendar exclusion.
        assertEquals("selfAttendeeStatus != 2 AND calendar_id NOT IN (3,7)", FakeCalendarProvider.lastSelection)
        // One unreadable id drops the whole filter.
        component.sharedPreferences.edit(commit = true) { putString("dralalio.launcher.key.CALENDAR_ID_FILTER", "3,x") }
        calendar.getEventsForDayOffset(1)
        // Null again, because the filter is skipped rather than partly applied.
        assertNull(FakeCalendarProvider.lastSelection)
    }

    @Test
    fun filterDialogStoresTheCalendarsLeftUnchecked() {
        // Without this permission the dialog would not list the calendars.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CALENDAR)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        component.calendar.showCalendarFilterSelection()
        idle()
        val shown = texts(activity.window.decorView)
        // One header for the account; the untitled calendar takes the placeholder name.
        assertEquals(1, shown.count { it == "ann@example.org" })
        assertTrue(shown.containsAll(listOf("Work", context.getString(R.string.events_placeholder_name))))
        // Nothing is filtered yet, so every calendar starts checked.
        val work = views(activity.window.decorView).filterIsInstance<CheckBox>().single { it.text == "Work" }
        assertTrue(work.isChecked)
        work.performClick()
        activity.window.decorView.findViewById<View>(R.id.button_positive)!!.performClick()
        // Unchecking Work stores its id, 3. The stored list holds excluded calendars, not shown
        // ones.
        assertEquals("3", component.sharedPreferences.getString("dralalio.launcher.key.CALENDAR_ID_FILTER", null))
    }

    @Test
    fun agendaTapOnboardsThenOpensTheEventsSheet() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CALENDAR)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // The first tap, before onboarding, shows the tip instead of events.
        component.navigator.openCalendar()
        idle()
        assertTrue(texts(activity.window.decorView).contains(context.getString(R.string.pref_calendar_agenda_launch_tip_short)))
        // The onboarding sheet's okay.
        views(activity.window.decorView).last { (it as? TextView)?.text?.toString() == context.getString(R.string.button_okay) }.performClick()
        idle()
        // Confirming records this entitlement, which lets the next tap through.
        assertTrue(component.purchaseModel.isEntitled(2L))

        component.navigator.openCalendar()
        idle()
        // The second tap opens the events sheet.
        assertTrue(activity.currentDialog() is CalendarDialog)
        // Looked up in the sheet (the root's last child): the home layout's actions dialog has a recycler_view too.
        val list = activity.rootLayout().let { it.getChildAt(it.childCount - 1) }.findViewById<View>(R.id.recycler_view)!!
        // Forces a layout so the recycler binds its rows before the texts are read.
        layOut(list)
        // Only one Standup row, matching the de-duplicated query.
        assertEquals(listOf("Standup"), texts(list).filter { it == "Standup" })

        // An all-day event opens with the boolean extra that the calendar app reads.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        // The event spans from one day to two days in milliseconds, and its all-day argument is
        // true.
        CalendarEvent(42L, "Holiday", 86_400_000L, 172_800_000L, 0, 0, true, 0).openInCalendar(activity, null)
        assertTrue(shadowOf(activity).nextStartedActivity.getBooleanExtra("allDay", false))
    }
}
