/*
 * Exercises the launcher's screens from a real HomeActivity start: navigation between home,
 * search, all apps and favourites, search results, favourites ordering, most used apps ranked from
 * launch records, tips, the details dialog, event-bus delivery and touch gestures. start()
 * installs three apps, builds the activity and polls until the save store has indexed all three,
 * so every test begins on home with those apps known. Helpers read the adapter's current rows,
 * collect the text of visible views, find an app by its label or package name, and take the next
 * started activity from the application or the activity shadow.
 */
package app.purchase

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the program's start: screens, search, favourites, most used, tips, details, event bus. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private lateinit var activity: HomeActivity
    private lateinit var app: AppComponent
    /**
     * A getter, so it reads the back handler of app only after start() has assigned it.
     */
    private val nav get() = app.backHandler

    @Before
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        for ((pkg, label) in listOf("org.example.mail" to "Mail", "org.example.maps" to "Maps", "org.example.notes" to "Notes")) {
            installLauncherApp(context, pkg, label)
        }
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        app = LauncherApplication[context]
        // First start indexes the apps on a background thread.
        for (i in 0 until 100) { idle(1); if (app.saveStore.getAll().size >= 3) break }
        // A few more rounds after indexing so posts queued behind it also run.
        idle(3)
    }

    /**
     * Each round drains the main looper, then sleeps 100 ms of real time for worker threads; the
     * default 15 rounds give them 1.5 s.
     */
    private fun idle(rounds: Int = 15) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }

    /**
     * The rows of the adapter the back handler currently binds to the list.
     */
    private fun rows() = nav.getAdapter().itemList
    private fun texts(): List<String> = ArrayList<String>().also { collect(activity.window.decorView, it) }
    /**
     * Depth-first walk that skips an invisible view along with all of its children and records
     * non-blank text, so texts() holds only what the user could see.
     */
    private fun collect(v: View, out: MutableList<String>) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }
    // Robolectric's LauncherActivityInfo.getLabel() may give the package name instead of the label.
    private fun app(name: String) = app.saveStore.getSlots().filterNotNull()
        .first { it.getTitle().equals(name, true) || it.getTitle() == "org.example.$name" }
    /**
     * The title as stored, so expectations hold whether it came out as the label or the package
     * name.
     */
    private fun title(name: String) = app(name).getTitle().toString()
    /**
     * Throws if the row has no view holder, so the row must be bound on screen.
     */
    private fun click(row: Int) = activity.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    /**
     * Application-level starts are checked first; each read consumes the intent, so a second call
     * returns the next one or null.
     */
    private fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?: shadowOf(activity).nextStartedActivity

    @Test
    fun navigatorOpensScreensAndBackReturnsHome() {
        assertTrue(nav.getScreen() is HomeController)
        assertTrue(activity.searchController.openSearch())
        assertEquals(ScreenType.SEARCH, nav.getScreenState())
        // A screen of the kind already shown is refused, unless forced.
        assertFalse(nav.navigateTo(SearchScreen(app, nav.getRootScreen())))
        // Back closes search; idling lets the close finish before the state is read.
        activity.onBackPressed()
        idle(3)
        assertEquals(ScreenType.HOME, nav.getScreenState())
        // While navigation is locked only forced moves change the screen.
        nav.setForceNavigation(true)
        assertFalse(nav.push(FavoritesScreen(app, null)))
        assertTrue(nav.navigateTo(FavoritesScreen(app, null), true))
        nav.setForceNavigation(false)
        // Once the lock is cleared, navigateToRoot succeeds and lands on home.
        assertTrue(nav.navigateToRoot())
        assertEquals(ScreenType.HOME, nav.getScreenState())
    }

    @Test
    fun allAppsListsTheAppsAndTheToolbarToggleIsKept() {
        // Returns true when the all-apps screen can be opened; idling then lets it show.
        assertTrue(nav.canNavigateToFallback())
        idle()
        val all = nav.getFallbackScreen()
        assertEquals(ScreenType.ALL, nav.getScreenState())
        assertTrue(texts().containsAll(listOf("mail", "maps", "notes").map(::title)))
        // Settings is always the last row; the upgrade row shows for a user without Pro.
        val last = rows().takeLast(2).map { (it as Navigation).destination }
        // Destinations of the last two rows; the cast fails if either is not a Navigation row.
        assertEquals(listOf(Navigation.Destination.PRO_UPGRADE, Navigation.Destination.SETTINGS), last)
        assertTrue(all.getSearchBar() != null)
        // Hiding the toolbar removes the search bar and stores the choice under key_toolbar.
        all.toggleToolbar()
        assertNull(all.getSearchBar())
        assertTrue(app.sharedPreferences.getBoolean("key_toolbar", false))
        activity.onBackPressed()
        idle(3)
        assertEquals(ScreenType.HOME, nav.getScreenState())
    }

    @Test
    fun searchMatchesVisibleAndHiddenAppsThenOffersThePlayStore() {
        // Titles are read before Maps is hidden, since app() looks them up in the save store.
        val expected = listOf("mail", "maps").map(::title)
        // Maps is on the user's hidden-apps list.
        app.feeds().hidden().insertItem(app("maps"))
        activity.searchController.openSearch()
        val search = nav.getScreen() as SearchScreen
        search.setQuery("ma")
        idle()
        // Only hint rows are compared, in list order: both the visible and the hidden app match
        // "ma".
        val hints = rows().filterIsInstance<SearchHintItem>()
        assertEquals(expected, hints.map { it.info.getTitle().toString() })
        // A row labelled with search_hidden shows because one of the matches is hidden.
        assertTrue(texts().contains(activity.getString(R.string.search_hidden)))
        // The Play Store row is the last row; opening it starts a market search for the current
        // query.
        val market = rows().last() as MarketSearchItem
        market.openMarketSearch(activity.window.decorView)
        assertEquals("market://search?q=ma", started()!!.data.toString())
        // One character matches only at the start of a name and offers no Play Store row.
        search.setQuery("a")
        idle()
        assertTrue(rows().none { it is SearchHintItem || it is MarketSearchItem })
        // Only the query in the box when back is pressed ends up in history: "ma" and "a" were
        // never stored, "note" is.
        search.setQuery("note")
        idle()
        activity.onBackPressed()
        assertEquals(listOf("note"), app.searchHistory().getAll())
    }

    @Test
    fun favouritesTipOpensThePickerWhoseOrderIsKept() {
        val mail = app("mail")
        val notes = app("notes")
        // The favourites tip is registered at start (the update tip, shown in one place with it, covers it here).
        assertTrue(app.tipRegistry.getActive().any { it.tipType == TipType.FAVORITES })
        // Clicking the favourites tip opens the favourites picker.
        app.themes.onClick(activity.recyclerView, TipType.FAVORITES)
        idle(3)
        val screen = nav.getScreen() as FavoritesScreen
        screen.setItemSelected(mail, true)
        screen.setItemSelected(notes, true)
        idle()
        // Selected apps are the draggable rows; their adapter positions drive the move checks
        // below.
        val selected = rows().withIndex().filter { (it.value as? ItemInfoItem)?.isDraggable() == true }
        assertEquals(2, selected.size)
        // A selected row trades places only with another selected row.
        assertTrue(nav.canMoveItem(selected[0].index, selected[1].index))
        // After the check the selection reads notes then mail, the order later saved as
        // favourites.
        assertEquals(listOf(notes, mail), screen.selectedItems)
        // A move from a selected row to position 0 is refused.
        assertFalse(screen.onItemMoved(selected[0].index, 0))
        activity.onBackPressed()
        idle(3)
        // Back saves the selection order as the favourites and retires the favourites tip.
        assertEquals(listOf(notes, mail), app.stateTracker.getFavorites())
        assertTrue(app.tipRegistry.getActive().none { it.tipType == TipType.FAVORITES })
    }

    @Test
    fun mostUsedAppsComeFromLaunchRecords() {
        val mail = app("mail")
        val now = System.currentTimeMillis()
        val notes = app("notes").getRow()
        Thread { // Room refuses the main thread
            // Mail gets four launches one to four hours ago, an hour apart; notes gets four
            // launches one to four minutes ago, a minute apart.
            repeat(4) { i -> app.database.usageDao().insert(SourceRange(now - 3600_000L * (i + 1), mail.getRow(), 1L)) }
            repeat(4) { i -> app.database.usageDao().insert(SourceRange(now - 60_000L * (i + 1), notes, 1L)) }
        }.apply { start(); join() }
        // The usage manager reloads on the first home tick two hours after its last load.
        app.eventBus.notifyTick(now + 2 * 3600_000L + 1)
        idle()
        // Mail's four uses are an hour apart, so all four count and reach the ranking threshold.
        assertTrue(app.feeds().all().items.contains(mail))
        // Uses less than ten minutes apart count once, and fewer than three uses do not rank.
        assertFalse(app.feeds().all().items.contains(app("notes")))
        assertTrue(texts().contains(title("mail")))
    }

    @Test
    fun startShowsTheUpdateTipAndItsButtonOpensTheDownload() {
        // The update tip and its button text show on first start.
        assertTrue(texts().containsAll(listOf("An update is available", "Update")))
        // Clicking the update tip's row fires a VIEW intent for the download.
        click(rows().indexOfFirst { it is Tip && it.tipType == TipType.UPDATE_LAUNCHER })
        assertEquals(Intent.ACTION_VIEW, started()!!.action)
    }

    @Test
    fun musicTipGoesAwayOnceItsButtonIsPressed() {
        // Asks for the music tip to be shown.
        app.themes.notifyTipChanged(TipType.MUSIC)
        idle(3)
        assertTrue(texts().containsAll(listOf(app.context.getString(R.string.tutorial_music), "OK")))
        click(rows().indexOfFirst { it is Tip && it.tipType == TipType.MUSIC })
        idle(3)
        // Pressing OK clears the stored show-tutorial flag, which counts as true while absent, and
        // removes the tip's row.
        assertFalse(app.prefs.getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true))
        assertTrue(rows().none { it is Tip && it.tipType == TipType.MUSIC })
    }

    @Test
    fun detailsRenameRestoreAndAppInfo() {
        // Opens all apps, where app rows accept long presses.
        nav.canNavigateToFallback()
        idle()
        fun longPress(label: String) {
            val i = rows().indexOfFirst { it is AppItem && it.info == app(label) }
            // A long press on the app's row opens its details dialog.
            activity.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView.performLongClick()
            idle(3)
        }
        // The newest dialog's header row (icon, name, info and restore); a closing one may still fade out.
        fun header(): android.view.ViewGroup {
            val found = ArrayList<View>()
            fun find(v: View) { if (v.id == R.id.restore_button) found.add(v); (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).forEach { find(g.getChildAt(it)) } } }
            find(activity.window.decorView)
            // The restore button sits two levels below the header row; the last one found belongs
            // to the newest dialog.
            return found.last().parent.parent as android.view.ViewGroup
        }
        val original = title("mail")
        longPress("mail")
        val name = header().findViewById<EditText>(R.id.header_text_view)!!
        assertEquals(original, name.text.toString())
        // The info button opens the system app-details page for the app's package Uri.
        header().findViewById<View>(R.id.info_button)!!.performClick()
        val info = started()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.action)
        assertEquals("package:org.example.mail", info.data.toString())
        header().findViewById<View>(R.id.icon_image_view)!!.performClick()
        name.setText("Post")
        activity.onBackPressed()
        idle()
        // Back closes the dialog with the new name saved, so the app is now found as Post.
        assertEquals("Post", app("Post").getTitle().toString())
        longPress("Post")
        header().findViewById<View>(R.id.icon_image_view)!!.performClick()
        idle(3)
        // Restore puts back the original title, checked after back closes the dialog.
        header().findViewById<View>(R.id.restore_button)!!.performClick()
        activity.onBackPressed()
        idle()
        assertEquals(original, app("mail").getTitle())
    }

    @Test
    fun eventBusCarriesEventsToTheActivity() {
        // LAUNCH_SETTINGS starts the settings activity right away.
        app.eventBus.postEvent(HomeEvent.LAUNCH_SETTINGS)
        assertEquals("dralalio.launcher.settings.SettingsActivity", started()!!.component!!.className)
        // Queued events run once each, in order, while the activity observes.
        app.eventBus.queueEvent(HomeEvent.LAUNCH_PRO_UPGRADE)
        assertEquals("dralalio.launcher.purchase.ui.PurchaseProActivity", started()!!.component!!.className)
        // The queued event ran exactly once; nothing else was started.
        assertNull(started())
    }

    @Test
    fun googleSearchVoiceAndAssistantGestures() {
        // Every event goes to the list at x 150; down is the gesture's start time, t the event
        // time, so one gesture's events share a down time.
        fun touch(action: Int, down: Long, t: Long, y: Float) =
            activity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, t, action, 150f, y, 0))
        // A swipe down on the home list opens Google search.
        touch(MotionEvent.ACTION_DOWN, 0, 0, 100f)
        // y runs from 100 to 500 within 60 ms, a 400-pixel downward swipe.
        touch(MotionEvent.ACTION_MOVE, 0, 20, 200f)
        touch(MotionEvent.ACTION_MOVE, 0, 40, 350f)
        touch(MotionEvent.ACTION_UP, 0, 60, 500f)
        assertEquals("com.google.android.googlequicksearchbox.SearchActivity", started()!!.component!!.className)
        // A double tap starts the assistant.
        touch(MotionEvent.ACTION_DOWN, 1000, 1000, 300f)
        touch(MotionEvent.ACTION_UP, 1000, 1050, 300f)
        // A second tap at the same point, 150 ms after the first went down.
        touch(MotionEvent.ACTION_DOWN, 1150, 1150, 300f)
        touch(MotionEvent.ACTION_UP, 1150, 1200, 300f)
        val assist = started()!!
        assertEquals("com.google.android.googlequicksearchbox.TEXT_ASSIST", assist.action)
        // The assistant is started with CLEAR_TASK set.
        assertTrue(assist.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // A swipe up at the end of the list starts voice search in the Google app.
        touch(MotionEvent.ACTION_DOWN, 2000, 2000, 500f)
        // y runs from 500 back to 100 within 60 ms, the same distance upward.
        touch(MotionEvent.ACTION_MOVE, 2000, 2020, 400f)
        touch(MotionEvent.ACTION_MOVE, 2000, 2040, 250f)
        touch(MotionEvent.ACTION_UP, 2000, 2060, 100f)
        val voice = started()!!
        assertEquals(Intent.ACTION_VOICE_COMMAND, voice.action)
        assertEquals("com.google.android.googlequicksearchbox", voice.`package`)
        // Without the Google app a gesture says so instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        dralalio.launcher.util.VoiceSearchLauncher.startTextAssist(activity)
        assertEquals(activity.getString(R.string.error_no_activity), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
