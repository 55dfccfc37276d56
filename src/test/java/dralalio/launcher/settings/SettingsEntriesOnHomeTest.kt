/*
 * Opens settings screens from a running home and checks their effect on what home shows: hiding an
 * app, the pro-gated music-app entry, dragging the widget row above the clock, dark text colour
 * and a stored night mode. start installs three apps, builds HomeActivity and waits until
 * saveStore holds all three. Tests find rows through the back handler's adapter and read visible
 * text off the window's view tree. The qualifiers give a tall 400 by 2000 dp screen, and layOut
 * forces the list to 1000 by 2000 px so that the rows under test get holders. NightModeReset wraps
 * each test because the last test changes the process-wide default night mode.
 */
package dralalio.launcher.settings

import dralalio.launcher.typeInSearchField
import dralalio.launcher.touchScrollbar
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import app.purchase.AgendaClockItem
import app.purchase.ClockTile
import app.purchase.HomeController
import app.purchase.IconEntry
import app.purchase.ItemInfoItem
import app.purchase.ScreenType
import app.purchase.SearchHintItem
import app.purchase.TutorialItem
import app.purchase.WallpaperColorManager
import app.purchase.WidgetEntry
import dralalio.launcher.NightModeReset
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Settings' hidden-apps, music-app and move-widget entries, and text colour and night mode, as home shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SettingsEntriesOnHomeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val launcher get() = LauncherApplication[context]
    private val nav get() = launcher.backHandler
    private lateinit var controller: ActivityController<HomeActivity>
    private val home get() = controller.get()

    @get:Rule
    val nightMode = NightModeReset()

    /**
     * Each call runs fifteen rounds of draining the main looper with a 60 ms sleep, about 0.9 s of
     * waiting.
     */
    private fun idle() = repeat(15) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(60) }

    private fun start() {
        for ((pkg, label) in listOf("org.example.mail" to "Mail", "org.example.maps" to "Maps", "org.example.notes" to "Notes")) {
            installLauncherApp(context, pkg, label)
        }
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Up to 100 such calls, roughly 90 s at most, before carrying on without failing.
        for (i in 0 until 100) { idle(); if (launcher.saveStore.getAll().size >= 3) break }
    }

    // Robolectric's LauncherActivityInfo.getLabel() may give the package name instead of the label.
    private fun app(name: String) = launcher.saveStore.getSlots().filterNotNull().first { it.getTitle().endsWith(name, true) }
    private fun rows() = nav.getAdapter().itemList
    private fun texts() = ArrayList<String>().also { collect(home.window.decorView, it) }
    /**
     * Skips invisible subtrees entirely, so text inside a gone or hidden parent never counts.
     */
    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
    /**
     * Measures and lays the list out by hand at exactly 1000 by 2000 px so that holders can be
     * found for the rows in that area.
     */
    private fun layOut() = home.recyclerView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }
    private fun holder(row: Int) = home.recyclerView.findViewHolderForAdapterPosition(row)!!

    @Test
    fun hiddenAppsPageHidesAnAppFromAllAppsAndSearchFindsItOnlyAsHidden() {
        start()
        val maps = app("maps")
        val mail = app("mail")
        // Each visit taps Maps' row on the page and backs out. The tap toggles the app, so calling
        // this twice returns Maps to all apps.
        fun toggleMapsOnThePage(vararg entries: String) {
            openSettings().apply { entries.forEach { click(it) } }
            assertEquals(ScreenType.HIDDEN_APPS, nav.getScreenState())
            idle()
            holder(rows().indexOfFirst { it is ItemInfoItem && it.item == maps }).itemView.performClick()
            idle()
            home.onBackPressed()
            idle()
        }
        toggleMapsOnThePage("Features", "Hidden apps")
        home.touchScrollbar()
        idle()
        assertTrue(mail.getTitle() in texts())
        assertFalse(maps.getTitle() in texts())
        home.onBackPressed()

        home.touchScrollbar()
        home.typeInSearchField("ma")
        idle()
        assertEquals(listOf(mail, maps), rows().filterIsInstance<SearchHintItem>().map { it.info })
        assertTrue(context.getString(R.string.search_hidden) in texts())
        home.onBackPressed()

        // Settings open again on the screen last shown.
        toggleMapsOnThePage("Hidden apps")
        home.touchScrollbar()
        idle()
        assertTrue(maps.getTitle() in texts())
    }

    @Test
    fun musicAppEntryOpensThePurchaseScreenWithoutPro() {
        start()
        val settings = openSettings()
        settings.click("Features")
        settings.click("Music app")
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        assertFalse(settings.isFinishing)
        assertEquals(ScreenType.HOME, nav.getScreenState())
    }

    @Test
    fun moveWidgetEntryDragsTheWidgetRowAndTheDropKeepsItAboveTheClock() {
        start()
        installLauncherApp(context, "org.example.clock", "Clock")
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName("org.example.clock", "org.example.clock.ClockWidget")
            minWidth = 200; minHeight = 100; minResizeWidth = 600; minResizeHeight = 100
            providerInfo = ActivityInfo().apply {
                packageName = "org.example.clock"; name = provider.className; nonLocalizedLabel = "Clock widget"
                applicationInfo = context.packageManager.getApplicationInfo("org.example.clock", 0)
            }
        }
        // Id 7 bound here is also passed to the IconEntry saved below.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(7, info)
        // The home widget, as the widget picker stores it.
        launcher.saveStore.addSave(WidgetEntry(launcher, IconEntry(3, "org.example.clock", info.provider.className, 0, 1L, 7, "Clock", "clock", 100, 120, 0, 0)))
        launcher.stateTracker.onWidgetReplaced(null)
        idle()

        openSettings().apply { click("Features"); click("At a glance"); click("Move the widget") }
        idle()
        layOut()
        val items = nav.getScreen().getItems()
        val widget = holder(items.indexOfFirst { it is TutorialItem }).itemView
        val clock = holder(items.indexOfFirst { it is AgendaClockItem }).itemView
        val down = SystemClock.uptimeMillis()
        // All events share one down time and x = 100; only y changes.
        fun touch(action: Int, y: Float) = home.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100f, y, 0))
        // The finger goes down 10 px below the widget's top.
        touch(MotionEvent.ACTION_DOWN, widget.top + 10f)
        // The widget's top goes just above the clock's.
        touch(MotionEvent.ACTION_MOVE, widget.top + 10f - (widget.top - clock.top + 1))
        // Lifts at the point of the last move. For example, with the widget's top at 600 and the
        // clock's at 200, the finger goes from 610 to 209, taking the widget's top to 199.
        touch(MotionEvent.ACTION_UP, widget.top + 10f - (widget.top - clock.top + 1))
        idle()

        assertTrue(launcher.sharedPreferences.getBoolean(HomeController.SWAP_CLOCK_WITH_WIDGET, false))
        val moved = nav.getScreen().getItems()
        assertTrue(moved.indexOfFirst { it is TutorialItem } < moved.indexOfFirst { it is AgendaClockItem })
    }

    @Test
    fun darkTextChangesTheHomeClockColour() {
        start()
        fun clockColour(): Int {
            layOut()
            return (holder(0) as ClockTile).clockView.currentTextColor
        }
        val light = clockColour()
        controller.pause().stop()
        openSettings().apply { click("Looks"); click("Text colour"); click("Dark"); click("OK") }
        controller.restart().start().resume()
        idle()
        val dark = clockColour()
        assertTrue(ColorUtils.calculateLuminance(light) > 0.5)
        assertTrue(ColorUtils.calculateLuminance(dark) < 0.1)
    }

    @Test
    fun storedDarkNightModeIsInForceRightAfterStart() {
        // commit writes synchronously, so the onCreate that follows reads the stored value and
        // must set MODE_NIGHT_YES before any activity exists; the first activity built afterwards
        // already sees dark mode.
        launcher.sharedPreferences.edit().putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 2).commit()
        // The process starts again with the stored choice.
        (context as LauncherApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(WallpaperColorManager.isSystemDarkMode(home))
    }
}
