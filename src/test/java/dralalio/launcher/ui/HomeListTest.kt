/*
 * Robolectric tests that touch HomeActivity's scrollbar track and search field with dispatched
 * MotionEvents and key presses, then check backHandler's screen, the adapter rows and
 * component.scrollbar's sections. start installs one app per name, with package "<name>.app" and
 * the name as label. It marks each app as installed now and waits for the scrollbar to be built.
 * tapSection turns a section index into a y position by splitting the track's height evenly among
 * the sections, so the section list must be complete before it is used. The getters re-read views
 * and rows on each use, so they see the list after every screen change.
 */
package dralalio.launcher.ui

import android.content.ComponentName
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.purchase.AppItem
import app.purchase.Navigation
import app.purchase.ScreenType
import app.purchase.SearchHintItem
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.idle
import dralalio.launcher.installLauncherApp
import dralalio.launcher.pressKeys
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.util.SearchHighlightType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The home list's fast scrollbar, the way into all apps and the search field, by touch and keys. */
@RunWith(RobolectricTestRunner::class)
class HomeListTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HomeActivity>
    private val activity get() = controller.get()
    private val component: AppComponent get() = LauncherApplication[app]
    private val track: View get() = activity.findViewById(R.id.scrollbar_track)
    private val field: EditText get() = activity.findViewById(R.id.search_field)
    private val rows get() = component.backHandler.getAdapter().itemList

    /** Apps whose labels start with different letters, so that each has its own scrollbar section. */
    private fun start(vararg names: String): List<ComponentName> {
        val installed = names.map { installLauncherApp(app, "$it.app", it) }
        // An install time of now makes these apps count as recently installed, which the search
        // test relies on when the query is empty.
        names.forEach { shadowOf(app.packageManager).getInternalMutablePackageInfo("$it.app").firstInstallTime = System.currentTimeMillis() }
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // There is one more section than apps: an unlabelled first section, then one per first
        // letter.
        idle { component.scrollbar.sections.size > names.size }
        return installed
    }

    /** A finger put down on [view] at [y], then lifted. */
    private fun tap(view: View, y: Float = view.height / 2f) {
        // Sends DOWN then UP at one point, centred across the view's width, both with time 0.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.width / 2f, y, 0))
        }
        idle()
    }

    /** Taps the scrollbar's section [index]. */
    private fun tapSection(index: Int) = tap(track, track.height * (index + 0.5f) / component.scrollbar.sections.size)

    private fun type(vararg keys: Int) {
        activity.pressKeys(*keys)
        idle()
    }

    @Test
    fun homeShowsTheScrollbarWithTheAllAppsSections() {
        start("alpha", "bravo", "charlie")
        assertEquals(ScreenType.HOME, component.backHandler.getScreenState())
        assertEquals(View.VISIBLE, track.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.scrollbar_handle).visibility)
        // The labels are the apps' first letters in upper case, after a first section with an
        // empty label.
        assertEquals(listOf("", "A", "B", "C"), component.scrollbar.sections.map { it.label })
        assertTrue(activity.recyclerView.layoutManager is dralalio.launcher.scrollbar.HomeScreenLayoutManager)
    }

    @Test
    fun touchingTheScrollbarOpensAllAppsAtThatSectionAndSettingsRowStartsSettings() {
        start("alpha", "bravo", "charlie", "delta", "echo", "foxtrot", "golf", "hotel", "india", "juliett", "kilo", "lima")
        // Twelve apps give 13 sections, so section 2 is tapped at y = height × 2.5 / 13, the
        // middle of the "B" section.
        tapSection(2)
        assertEquals(ScreenType.ALL, component.backHandler.getScreenState())
        val first = (activity.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // The list has scrolled so that the first visible row is bravo's app row.
        assertTrue((rows[first] as AppItem).info.label.startsWith("bravo"))

        // The last section scrolls the list to its end, where the settings row is the final row.
        tapSection(component.scrollbar.sections.lastIndex)
        val settings = rows.indexOfFirst { it is Navigation && it.destination == Navigation.Destination.SETTINGS }
        assertEquals(rows.lastIndex, settings)
        activity.recyclerView.findViewHolderForAdapterPosition(settings)!!.itemView.performClick()
        idle()
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // One back press from all apps goes straight to home.
        activity.onBackPressed()
        assertEquals(ScreenType.HOME, component.backHandler.getScreenState())
    }

    @Test
    fun searchFieldTypesQueryEnterOpensMatchAndClosingClearsIt() {
        val (mail) = start("mail", "notes", "clock")
        // The field's container stays hidden while home is shown.
        assertEquals(View.GONE, (field.parent as View).visibility)
        // The first section is tapped before the field; together the two taps land on the SEARCH
        // screen with the field focused.
        tapSection(0)
        tap(field)
        assertEquals(ScreenType.SEARCH, component.backHandler.getScreenState())
        assertTrue(field.isFocused)

        type(KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_A)
        assertEquals("ma", component.backHandler.getScreen().getQueryText().toString())
        val matches = rows.filterIsInstance<SearchHintItem>()
        assertEquals(listOf("mail"), matches.map { it.info.label.substringBefore('.') })
        // The single match gets the open-hotkey hint, and Enter then starts that app.
        assertEquals(SearchHighlightType.SE_HI_OPEN_HOTKEY, matches[0].hintType)
        type(KeyEvent.KEYCODE_ENTER)
        assertEquals(mail, shadowOf(app).nextStartedActivity.component)
        // A second read gives null, so Enter started exactly one activity.
        assertNull(shadowOf(app).nextStartedActivity)

        // Two deletes empty the query. The search then lists all three apps as recently installed;
        // the set comparison leaves their order open.
        type(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL)
        assertEquals(
            List(3) { SearchHighlightType.SE_HI_RECENTLY_INSTALLED },
            rows.filterIsInstance<SearchHintItem>().map { it.hintType },
        )
        assertEquals(setOf("mail", "notes", "clock"), rows.filterIsInstance<SearchHintItem>().map { it.info.label.substringBefore('.') }.toSet())

        // With a query typed, one back press still returns home, clears the text and focus, and
        // hides the field again.
        type(KeyEvent.KEYCODE_M)
        activity.onBackPressed()
        assertEquals(ScreenType.HOME, component.backHandler.getScreenState())
        assertEquals("", field.text.toString())
        assertFalse(field.isFocused)
        assertEquals(View.GONE, (field.parent as View).visibility)
    }
}
