/*
 * Tests how the launcher keeps app shortcuts in its Shortcut table. Rows are read by type on the
 * IO dispatcher: type 0 holds the shortcuts apps publish, filled at start and checked after a
 * package change, and type 1 holds pinned legacy shortcuts. Legacy shortcuts arrive either as the
 * result of a create-shortcut activity started with request code 5402 or as an INSTALL_SHORTCUT
 * broadcast; both carry a name and a target intent built by legacyShortcut. The add-shortcut
 * picker lists activities that answer ACTION_CREATE_SHORTCUT and starts one the same way.
 */
package app.purchase

import android.app.Activity
import android.content.*
import android.content.pm.*
import android.net.Uri
import android.os.Looper
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Shortcuts: the Shortcut table, pinning, the create-shortcut flow and the add-shortcut picker. */
@RunWith(RobolectricTestRunner::class)
class ShortcutsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app: AppComponent get() = LauncherApplication[context]

    /**
     * Each round drains the main looper and sleeps 50 ms for database work on other threads.
     */
    private fun idle(rounds: Int = 10) = repeat(rounds) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    private fun startHome() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

    /** Rows of the Shortcut table of one type (Room refuses the main thread). */
    private fun rows(type: Int) = runBlocking(Dispatchers.IO) {
        // Ids are fetched first, then each is looked up; a null id, or one whose lookup returns
        // null, is dropped.
        app.database.shortcutDao().let { dao -> dao.getIdsByType(type).mapNotNull { it?.let(dao::findById) } }
    }

    /**
     * The legacy shortcut extras: always a name, a target intent only when one is given, so tests
     * can build results without a target.
     */
    private fun legacyShortcut(name: String, target: Intent?) = Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
        .apply { if (target != null) putExtra(Intent.EXTRA_SHORTCUT_INTENT, target) }

    @Test
    fun shortcutTableFillsAtStartAndFollowsPackageChanges() {
        startHome()
        // The init flag shows that start filled the table.
        assertTrue(app.sharedPreferences.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false))
        // A dynamic shortcut published for the home activity after start; the table is checked
        // after the PACKAGE_ADDED broadcast below.
        shadowOf(context.getSystemService(LauncherApps::class.java)).addDynamicShortcut(ShortcutInfo.Builder(context, "compose")
            .setShortLabel("Compose").setIntent(Intent(Intent.ACTION_VIEW)).setActivity(ComponentName(context, HomeActivity::class.java)).build())
        installLauncherApp(context, "org.example.mail", "Mail")
        context.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.mail")))
        idle()
        // Only the published shortcut is in type 0.
        assertEquals(listOf("Compose"), rows(0).map { it.label })
    }

    @Test
    fun configureShortcutStartsCreateShortcutAndItsResultPinsThenUnpins() {
        val home = startHome()
        val info = ActivityInfo().apply { packageName = "org.example.notes"; name = "org.example.notes.NewNote"; nonLocalizedLabel = "New note" }
        // Handling an item for a shortcut-creating activity starts it for a result instead of
        // simply opening it.
        app.shortcutHandler.handleAction(LauncherItem.ActivityItem(app, info, context.packageManager, 0))
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(5402, started.requestCode)
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.action)
        assertEquals("org.example.notes.NewNote", started.intent.component?.className)

        // Returning a name and a target pins one type 1 row with bit 2 of its flags set.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, legacyShortcut("Note", Intent(Intent.ACTION_VIEW)))
        idle()
        val row = rows(1).single()
        assertEquals("Note", row.label)
        assertEquals(2, row.flags and 2)
        // Unpinning removes the row.
        app.shortcutHandler.unpinShortcut(CallShortcutInfo(app, row))
        idle()
        assertTrue(rows(1).isEmpty())
    }

    @Test
    fun createShortcutResultsThatAreCancelledOrCarryNoTargetPinNothing() {
        val home = startHome()
        val manager = app.shortcutHandler
        val good = legacyShortcut("Note", Intent(Intent.ACTION_VIEW))
        // A foreign request code is not consumed; with 5402 the result is consumed even when
        // cancelled, missing its target or carrying an empty intent, and none of these pins
        // anything.
        assertFalse(manager.onActivityResultListener(home, 1234, Activity.RESULT_OK, good))
        assertTrue(manager.onActivityResultListener(home, 5402, Activity.RESULT_CANCELED, good))
        assertTrue(manager.onActivityResultListener(home, 5402, Activity.RESULT_OK, legacyShortcut("No target", null)))
        assertTrue(manager.onActivityResultListener(home, 5402, Activity.RESULT_OK, legacyShortcut("Bare", Intent())))
        idle()
        assertTrue(rows(1).isEmpty())
    }

    @Test
    fun installShortcutBroadcastPinsALegacyShortcut() {
        startHome()
        // The broadcast carries the same extras as a create-shortcut result.
        context.sendBroadcast(legacyShortcut("Call Ann", Intent(Intent.ACTION_DIAL)).setAction("com.android.launcher.action.INSTALL_SHORTCUT"))
        idle()
        assertEquals(listOf("Call Ann"), rows(1).map { it.label })
    }

    @Test
    fun threeInstallShortcutBroadcastsSentTogetherGiveThreeItemsWithTheirOwnIds() {
        startHome()
        // Intents with no component, as apps send them: each row's class name is null.
        val targets = mapOf("Call Ann" to Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")),
            "Map home" to Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=home")), "Mail Bob" to Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.org")))
        // All three are sent before any idle, so they are handled together.
        targets.forEach { (name, target) -> context.sendBroadcast(legacyShortcut(name, target).setAction("com.android.launcher.action.INSTALL_SHORTCUT")) }
        idle()
        val items = app.saveStore.getAll().filterIsInstance<CallShortcutInfo>()
        assertEquals(targets.keys, items.map { it.getTitle().toString() }.toSet())
        // Each saved item matches a table row by label and id, so no two items share an id.
        assertEquals(rows(1).map { it.label to it.id }.toSet(), items.map { it.getTitle().toString() to it.getRow().id }.toSet())
    }

    @Test
    fun addShortcutPickerListsCreateShortcutActivitiesAndATapStartsOne() {
        installLauncherApp(context, "org.example.notes", "Notes")
        val creator = ComponentName("org.example.notes", "org.example.notes.NewNote")
        // Registers an exported NewNote activity in the Notes package with an
        // ACTION_CREATE_SHORTCUT filter, before home starts.
        shadowOf(context.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            packageName = creator.packageName; name = creator.className; nonLocalizedLabel = "New note"; exported = true
            applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
        })
        shadowOf(context.packageManager).addIntentFilterForActivity(creator, IntentFilter(Intent.ACTION_CREATE_SHORTCUT))
        val home = startHome()

        app.backHandler.navigateTo(ShortcutPreviewScreen(app))
        idle()
        val items = app.backHandler.getScreen().getItems()
        val tile = items.filterIsInstance<ShortcutItem>().single()
        assertEquals("New note", tile.item.label)
        // A header row names the owning app.
        assertTrue(items.any { it is ShortcutPreviewHeaderHSI && it.title.contains("Notes", ignoreCase = true) })

        // A manual measure and layout so the list binds a view holder at the tile's position.
        home.recyclerView.measure(1080, 1920)
        home.recyclerView.layout(0, 0, 1080, 1920)
        home.recyclerView.findViewHolderForAdapterPosition(items.indexOf(tile))!!.itemView.performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        assertEquals(5402, started.requestCode)
        assertEquals(creator, started.intent.component)
    }
}
