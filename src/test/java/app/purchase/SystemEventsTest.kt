/*
 * Tests the launcher's reactions to system broadcasts, the automation plugin contract and
 * analytics. Locale and work-profile broadcasts reach their handlers once the main looper idles.
 * Plugin edit intents built by taskerEdit are either opened through the home activity or parsed
 * directly, and profiles are created, filled and removed through the events component, with
 * database work on the IO dispatcher. The analytics instance records event strings in a list that
 * is cleared, and collection switched back on, after every test.
 */
package app.purchase

import android.app.Activity
import android.content.*
import android.os.*
import com.google.firebase.analytics.FirebaseAnalytics
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** System events and integrations: broadcasts, Tasker/Locale profiles, analytics. */
@RunWith(RobolectricTestRunner::class)
class SystemEventsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app: AppComponent get() = LauncherApplication[context]
    private val analytics = FirebaseAnalytics.getInstance(context)

    @After
    fun resetAnalytics() {
        app.eventLogger.saveAnalyticsEnabled(true) // the stand-ins' collection switches outlive the test
        analytics.events.clear()
    }

    private fun idle(rounds: Int = 10) = repeat(rounds) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /**
     * Runs block on the IO dispatcher and blocks the caller until it returns, for Room calls.
     */
    private fun <T> db(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun startHome(intent: Intent? = null): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }

    /**
     * An edit-setting intent aimed at this app's component named by alias, with the plugin bundle
     * only when one is given.
     */
    private fun taskerEdit(alias: String, bundle: Bundle?) = Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
        .setComponent(ComponentName(context, "dralalio.launcher.tasker.$alias"))
        .apply { if (bundle != null) putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle) }

    @Test
    fun localeProfileAndQuietModeBroadcastsReachTheirHandlers() {
        startHome()
        // A stale locale tag, so the broadcast must rewrite it with the current default.
        app.sharedPreferences.edit().putString("dralalio.launcher.key.ICON_CACHE_LOCALE", "xx").commit()
        context.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        idle()
        assertEquals(Locale.getDefault().toLanguageTag(), app.sharedPreferences.getString("dralalio.launcher.key.ICON_CACHE_LOCALE", null))

        // Adds user 10 as a managed profile; UID 1000000 divided by the platform's 100000 UIDs per
        // user is user 10, so the handle checked is that profile's.
        shadowOf(context.getSystemService(UserManager::class.java)).addProfile(0, 10, "Work", 0)
        context.sendBroadcast(Intent(Intent.ACTION_MANAGED_PROFILE_ADDED))
        idle()
        assertTrue(UserHandle.getUserHandleForUid(1000000) in app.userProfiles.userHandles)

        // Quiet mode rebuilds the (empty) work profile's apps.
        context.sendBroadcast(Intent(Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE).putExtra(Intent.EXTRA_USER, UserHandle.getUserHandleForUid(1000000)))
        idle()
    }

    @Test
    fun taskerEditWithoutAnAutomationAppOnlyTellsTheUser() {
        startHome(taskerEdit("EnableProfileEditActivity", null))
        // With no automation app installed, the edit only shows the toast and leaves no plugin
        // activity.
        assertEquals(context.getString(R.string.toast_no_tasker), ShadowToast.getTextOfLatestToast())
        assertNull(app.events.pluginActivity)
    }

    @Test
    fun profilesAreStoredButTaskerEditAndContextualCardsStopAtTheProGate() {
        // Installing the automation app's package makes an integration count as installed.
        installLauncherApp(context, "net.dinglisch.android.taskerm", "Tasker")
        startHome()
        // Polls until indexing puts a slot in the save store, at most 40 idle calls.
        repeat(40) { if (app.saveStore.getSlots().none { it != null }) idle() }
        assertTrue(app.events.isAnyIntegrationInstalled)
        // An id that is not a UUID makes resolveItem create a profile with a new UUID.
        val profile = db { app.events.resolveItem("not-a-uuid") }
        // join() waits for the components to be saved before the feed is read.
        runBlocking { app.events.setComponents(profile, app.saveStore.getSlots().filterNotNull()).join() }
        assertTrue(profile.uuid != "not-a-uuid" && db { app.events.findItemByUuid(profile.uuid) } != null)
        // The single installed app is the feed's only item.
        assertEquals(1, db { app.events.feedOf(profile).items.size })

        startHome(taskerEdit("EnableProfileEditActivity", Bundle().apply { putString("uuid", profile.uuid); putBoolean("enable", true) }))
        // Without Pro the edit is refused with the pro-required toast.
        assertEquals(context.getString(R.string.purchase_pro_required), ShadowToast.getTextOfLatestToast())
        assertNull(app.events.pluginActivity)
        val cards = app.backHandler.getRootScreen().getCards()
        // Cards are set up and given time to load; without Pro none appear.
        cards.initialize()
        idle()
        assertTrue(cards.getItems().isEmpty())
        db { app.events.removeItem(profile) }
        assertNull(db { app.events.findItemByUuid(profile.uuid) })
    }

    @Test
    fun editIntentsAndPluginResultsFollowTheLocaleContract() {
        val bundle = Bundle().apply {
            putString("uuid", "u-1"); putBoolean("enable", false)
            putStringArrayList("components", arrayListOf("org.example.mail/.Main", "not a component"))
        }
        // Wraps each bundle in an edit intent and parses it.
        val parse = { b: Bundle? -> ContextualProfilesManager.TaskerEditIntent.parse(taskerEdit("x", b)) }
        val parsed = parse(bundle)!!
        assertEquals("u-1" to false, parsed.uuid to parsed.isEnable)
        // Only the well-formed entry survives, and ".Main" is expanded against its package.
        assertEquals(listOf(ComponentName("org.example.mail", "org.example.mail.Main")), parsed.components)
        // A bundle without enable, or no bundle at all, parses to null.
        assertNull(parse(Bundle().apply { putString("uuid", "u") }) ?: parse(null))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With a bundle the result is OK and carries the blurb; with none it is CANCELED.
        LocalePluginResult("Mail", bundle).finishWithResult(activity)
        assertEquals(Activity.RESULT_OK to "Mail", shadowOf(activity).run { resultCode to resultIntent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB") })
        LocalePluginResult("Mail", null).finishWithResult(activity)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun openingAnAppIsLoggedUnlessAnalyticsIsTurnedOff() {
        installLauncherApp(context, "org.example.mail", "Mail")
        startHome()
        // Waits up to 50 rounds for the first app slot.
        for (i in 0 until 50) if (app.saveStore.getSlots().any { it != null }) break else idle(1)
        analytics.events.clear()
        // Opening from HOME starts the app's activity and logs an open_item event naming the
        // source.
        app.saveStore.getSlots().filterNotNull().first().open(app, null, LaunchSource.HOME, null)
        idle()
        assertEquals("org.example.mail", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.packageName)
        assertTrue(analytics.events.any { it.startsWith("open_item") && "HOME" in it })

        // With no stored choice analytics count as on.
        app.eventLogger.setAnalyticsEnabled(true)
        app.eventLogger.setAnalyticsEnabled(false)
        // Enabling while already on logs analytics_keep_enabled, disabling logs
        // analytics_disabled; an event's name is the text before its first space.
        assertEquals(listOf("analytics_keep_enabled", "analytics_disabled"), analytics.events.takeLast(2).map { it.substringBefore(' ') })
        app.eventLogger.logSearch("mail")
        // After disabling, the search is not logged: the last event is still the disable.
        assertEquals("analytics_disabled", analytics.events.last().substringBefore(' '))
    }
}
