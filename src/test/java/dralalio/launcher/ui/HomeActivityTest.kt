/*
 * Robolectric tests that drive HomeActivity through an ActivityController and read the launcher's
 * state from the AppComponent that LauncherApplication returns for the test application. Every
 * test calls start first, because start assigns controller, and the other helpers and the activity
 * getter read it. start also waits until the installed apps reach the save store, so later lookups
 * find them. The navigation state is read from component.backHandler, and dialogs are checked on
 * both component.dialogManager and the activity. The timed tests sleep on real time, so each wait
 * must stay on the intended side of the 300 ms and 3 s limits named in the tests.
 */
package dralalio.launcher.ui

import android.app.Instrumentation
import android.content.ComponentName
import android.content.Intent
import android.view.View
import app.purchase.AgendaClockItem
import app.purchase.ClockTile
import app.purchase.ImageItem
import app.purchase.ScreenType
import app.purchase.WidgetType
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.idle
import dralalio.launcher.installLauncherApp
import dralalio.launcher.touchScrollbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Start, home list, back and home key, from LauncherApplication through HomeActivity. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * A getter over the lateinit controller, so reading it before start throws
     * UninitializedPropertyAccessException.
     */
    private val activity get() = controller.get()
    private val component: AppComponent get() = LauncherApplication[app]

    private fun start(vararg apps: String): List<ComponentName> {
        // Each package gets its last dotted segment as its label, so "org.example.mail" is
        // labelled "mail"; the returned ComponentNames keep the order of the arguments.
        val installed = apps.map { installLauncherApp(app, it, it.substringAfterLast('.')) }
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Sends onWindowFocusChanged(true) after setup, as a device does once the window is shown.
        controller.windowFocusChanged(true)
        // Waits until the save store holds at least one entry per requested app; with no apps the
        // condition holds at once.
        idle { component.saveStore.getAll().size >= apps.size }
        return installed
    }

    /** The favourite app's tile on the home list, laid out by the RecyclerView. */
    private fun favouriteTile(): View {
        // The first stored entry becomes the only favourite, which with one installed app is that
        // app.
        component.stateTracker.setFavorites(component.saveStore.getAll().take(1))
        // The pinned row must already be in the adapter's list before idling; idle then lets the
        // RecyclerView lay it out so that its view holder exists.
        val index = component.backHandler.getAdapter().itemList.indexOfFirst { it is ImageItem && it.type == WidgetType.PINNED }
        assertTrue("favourite row on the home list", index >= 0)
        idle()
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which fails
        // the test here at !!.
        return activity.recyclerView.findViewHolderForAdapterPosition(index)!!.itemView
    }

    @Test
    fun startShowsHomeScreenRowsOfHomeController() {
        start()
        val navigator = component.backHandler
        assertEquals(ScreenType.HOME, navigator.getScreenState())
        // The adapter shows exactly the root screen's items, with the agenda clock row first and
        // bound to a ClockTile holder.
        assertEquals(navigator.getRootScreen().getItems(), navigator.getAdapter().itemList)
        assertTrue(navigator.getAdapter().itemList.first() is AgendaClockItem)
        assertTrue(activity.recyclerView.findViewHolderForAdapterPosition(0) is ClockTile)
    }

    @Test
    fun tappingFavouriteTileStartsAppAndLongPressOpensDetails() {
        val (mail) = start("org.example.mail")
        val tile = favouriteTile()
        assertTrue(tile.performClick())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(mail, started.component)
        assertEquals(Intent.ACTION_MAIN, started.action)

        assertTrue(tile.performLongClick())
        idle()
        // The long press is tracked in two places: the manager holds an AnchoredDialog and the
        // activity a DetailsDialog. Both are compared by simple class name.
        assertEquals("AnchoredDialog", component.dialogManager.activeDialog?.javaClass?.simpleName)
        assertEquals("DetailsDialog", activity.currentDialog()?.javaClass?.simpleName)
    }

    @Test
    fun backDismissesDialogFirstThenLeavesScreenThenFinishes() {
        start("org.example.mail")
        favouriteTile().performLongClick()
        // Search is opened while the details dialog is still up, so back presses have both to
        // undo.
        assertTrue(activity.searchController.openSearch())
        idle()
        assertEquals(ScreenType.SEARCH, component.backHandler.getScreenState())

        // The first back press only dismisses the dialog, clearing it in both places and leaving
        // the search screen open.
        activity.onBackPressed()
        assertNull(component.dialogManager.activeDialog)
        assertNull(activity.currentDialog())
        assertEquals(ScreenType.SEARCH, component.backHandler.getScreenState())

        // The second press leaves search for home without finishing; only the third, made on home,
        // finishes the activity.
        activity.onBackPressed()
        assertEquals(ScreenType.HOME, component.backHandler.getScreenState())
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** The home key on a resumed home screen: a new HOME intent while resumed (no pause, unlike controller.newIntent). */
    private fun pressHome() = Instrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))

    @Test
    fun homeKeyReturnsToHomeButNotWithin300msOfShowingOrOfLastPress() {
        start()
        activity.searchController.openSearch() // loads the search screen's classes before the timed part
        controller.pause().resume() // shown again now; a pause alone keeps the search screen
        // This press comes right after the resume, inside the 300 ms after showing, so it is
        // ignored and search stays open.
        pressHome()
        assertEquals(ScreenType.SEARCH, component.backHandler.getScreenState())

        // 350 ms lies past the 300 ms limit, so the next press is handled and returns home.
        Thread.sleep(350)
        pressHome()
        assertTrue(activity.isKeyHandled())
        assertEquals(ScreenType.HOME, component.backHandler.getScreenState())

        activity.searchController.openSearch()
        // Pressed at once after the last handled press, so it falls inside 300 ms and is ignored.
        pressHome()
        assertEquals(ScreenType.SEARCH, component.backHandler.getScreenState())
    }

    /** Leaves home (pause, stop) for [millis], then comes back. */
    private fun leaveFor(millis: Long) {
        // Pause and stop, then restart through resume, is the full way out and back; the test
        // below shows that a pause alone keeps the screen.
        controller.pause().stop()
        Thread.sleep(millis)
        controller.restart().start().resume()
        idle()
    }

    @Test
    fun leavingHomeKeepsAllAppsWithin3sAndLaterReturnsHomeAndReopensSearch() {
        start("org.example.mail")
        activity.touchScrollbar()
        assertEquals(ScreenType.ALL, component.backHandler.getScreenState())

        // A pause alone (a dialog over home), however long, keeps the screen.
        controller.pause()
        Thread.sleep(3500)
        controller.resume()
        idle()
        assertEquals(ScreenType.ALL, component.backHandler.getScreenState())

        // Stopped for 1000 ms, under 3 s, so the all-apps screen is kept.
        leaveFor(1000)
        assertEquals(ScreenType.ALL, component.backHandler.getScreenState())

        // Stopped for 5000 ms, past 3 s, the launcher goes home and reopens search. The search
        // screen's parent is the root screen itself, so search was opened over home, not over all
        // apps.
        leaveFor(5000)
        assertEquals(ScreenType.SEARCH, component.backHandler.getScreenState())
        assertSame(component.backHandler.getRootScreen(), component.backHandler.getScreen().parent)
    }
}
