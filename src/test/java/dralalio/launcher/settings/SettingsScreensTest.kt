/*
 * Holds the helpers that settings tests share and checks the settings screens on their own.
 * openSettings builds a SettingsActivity and idles. texts, find and click walk the window's view
 * tree depth first, over visible views only, and click climbs from the matched text to the nearest
 * ancestor with a click listener before idling again. Tests then read results from shared
 * preferences, from the next activity the application's shadow recorded, or from the back
 * handler's screen state.
 */
package dralalio.launcher.settings

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.purchase.HomeEvent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs the main looper while work on Dispatchers.IO posts back to it. */
fun idleMain(rounds: Int = 5) {
    // Each round drains the main looper, then sleeps 30 ms so IO work can post back; the final
    // idle runs whatever the last sleep let in.
    repeat(rounds) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
    shadowOf(Looper.getMainLooper()).idle()
}

fun openSettings(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idleMain() }

fun SettingsActivity.texts(): List<String> = ArrayList<String>().also { collect(window.decorView, it) }

private fun collect(view: View, out: MutableList<String>) {
    if (view.visibility != View.VISIBLE) return
    if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
    if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
}

/**
 * Returns the first visible TextView whose text equals text exactly, visiting children in order; a
 * match under a hidden parent is never found.
 */
fun find(view: View, text: String): View? {
    if (view.visibility != View.VISIBLE) return null
    if (view is TextView && view.text.toString() == text) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
    return null
}

/** Clicks the nearest view that takes clicks around the text [text] under [root]. */
fun click(root: View, text: String) {
    // Fails, naming the text, when nothing visible matches. The climb stops at the first view with
    // a listener, which may be the text view itself; if no ancestor has one, view ends up null and
    // the !! throws.
    var view: View? = find(root, text) ?: throw AssertionError("No '$text' on screen")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
    idleMain()
}

fun SettingsActivity.click(text: String) = click(window.decorView, text)

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SettingsScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs get() = LauncherApplication[context].sharedPreferences

    @Test
    fun homeOpensSettingsThroughTheEventBusAndTheRootListsItsScreens() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idleMain()
        LauncherApplication[context].eventBus.postEvent(HomeEvent.LAUNCH_SETTINGS)
        idleMain()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        idleMain()
        val texts = settings.texts()
        for (entry in listOf("Features", "Looks", "Upgrade to Pro", "Help", "Community", "Advanced")) {
            assertTrue("$entry in $texts", entry in texts)
        }
    }

    @Test
    fun featuresSwitchWritesItsPrefAndBackReturnsToRoot() {
        val settings = openSettings()
        settings.click("Features")
        settings.click("Most used apps")
        assertFalse(prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true))
        settings.click("Most used apps")
        assertTrue(prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", false))

        settings.onBackPressed()
        idleMain()
        assertTrue("Advanced" in settings.texts())
        assertFalse(settings.isFinishing)
    }

    @Test
    fun proSwitchStopsAtTheGateWithoutWriting() {
        val settings = openSettings()
        settings.click("Features")
        settings.click("At a glance")
        settings.click("Battery")
        assertFalse(prefs.contains("dralalio.launcher.key.SHOW_BATTERY"))
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun upcomingEventsSummaryTellsWhetherTheyShow() {
        val settings = openSettings()
        settings.click("Features")
        settings.click("At a glance")
        settings.click("Date and calendar")
        assertTrue("Off" in settings.texts())
        prefs.edit().putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true).commit()
        idleMain()
        assertTrue("On" in settings.texts())
    }

    @Test
    fun pickerEntriesOpenTheirScreenOnHome() {
        val settings = openSettings()
        settings.click("Features")
        settings.click("Add shortcut")
        assertEquals(app.purchase.ScreenType.SHORTCUT_PREVIEW, LauncherApplication[context].backHandler.getScreenState())
        assertTrue(settings.isFinishing)
    }

    @Test
    fun communityLinkOpensTheBrowser() {
        val settings = openSettings()
        settings.click("Community")
        settings.click("Twitter")
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://twitter.example/launcher", intent.dataString)
    }

    @Test
    fun advancedAppInfoOpensTheSystemDetailsPage() {
        val settings = openSettings()
        settings.click("Advanced")
        settings.click("App info")
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:dralalio.launcher", intent.dataString)
    }
}
