/*
 * Tests of app syncing. Each test installs fake launcher apps or sends package broadcasts, then
 * polls with settle until the in-memory save store and the App table reach the expected state.
 * Table rows are compared as "package flags" strings with flags in decimal, so 0x100 shows as 256,
 * 0x200 as 512 and 0x400 as 1024.
 */
package app.purchase

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.UserHandle
import android.os.UserManager
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.AppListEvent
import dralalio.launcher.core.AppManager
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.savesystem.SaveListener
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUserManager
import java.util.concurrent.Executors

/**
 * The data jobs from the program's start: LauncherApplication's component indexes the launcher
 * activities on first start and keeps the App table and its item store in step with installs.
 * Database work runs on real threads (Room refuses the main one); the main looper is idled meanwhile.
 */
@RunWith(RobolectricTestRunner::class)
class AppSyncTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Looked up on every access, so it always resolves the application's current component.
     */
    private val app get() = LauncherApplication[context]

    /**
     * Uses a new single-thread executor per call. get blocks until the work finishes and rethrows
     * its failure wrapped in an ExecutionException.
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().let { e -> e.submit<T>(block).get().also { e.shutdown() } }

    /** App table rows as "package flags". */
    private fun table(): List<String> = onIo { app.database.appDao().getAll().filterNotNull().map { "${it.packageName} ${it.flags}" }.sorted() }

    /**
     * Reads the in-memory store, not the database, so it shows what the UI would list.
     */
    private fun storePackages() = app.saveStore.getAll().map { it.preferences.packageName }.sorted()

    /**
     * Polls up to 300 times with 50 ms pauses, about 15 seconds. Each round idles the main looper
     * so main-thread posts from the sync can run. On timeout the error shows the table for
     * diagnosis.
     */
    private fun settle(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("not settled; table=${table()}")
    }

    /**
     * Builds a package: URI such as package:com.example.beta, the form package broadcasts carry.
     */
    private fun broadcast(action: String, pkg: String) = context.sendBroadcast(Intent(action, Uri.fromParts("package", pkg, null)))

    /**
     * The label is the last name segment, so com.example.alpha becomes "alpha". Setup waits until
     * the store holds exactly as many packages as were installed.
     */
    private fun startWithApps(vararg packages: String) {
        for (pkg in packages) installLauncherApp(context, pkg, pkg.substringAfterLast('.'))
        settle { storePackages().size == packages.size }
    }

    @Test
    fun firstStartIndexesLauncherAppsAndShowsThemOnceHomeIsUp() {
        // Both apps are installed before anything reads the component, so the first start sees
        // them together.
        installLauncherApp(context, "org.example.mail", "Mail")
        installLauncherApp(context, "org.example.notes", "Notes")
        var shown: List<String>? = null
        app.saveStore.addListener(object : SaveListener {
            override fun onSaveChanged(added: List<ItemInfo>, modified: List<ItemInfo>, removed: List<ItemInfo>) {
                // App syncs may also report (changed rows only); the first start reports them as added.
                if (added.isNotEmpty()) shown = added.map { it.preferences.packageName }.sorted()
            }
        })
        // The store is reloaded from the App table once the rows are in.
        settle { storePackages() == listOf("org.example.mail", "org.example.notes") }
        // Ids 1 and 2 show that the first start inserted exactly these two rows.
        assertEquals(listOf(1, 2), onIo { app.database.appDao().getAll().map { it!!.id }.sorted() })
        // The loaded apps are handed on only after the home screen is up.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertNull(shown)
        // setup runs create, start and resume, which brings home up and releases the loaded apps.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        settle { shown != null }
        assertEquals(listOf("org.example.mail", "org.example.notes"), shown)
    }

    @Test
    fun syncFollowsInstallDisableAndRemoveAndTellsAWatchedPackage() {
        startWithApps("com.example.alpha", "com.example.beta")
        // Watches a package that is not installed yet. Its installed field is what the settle
        // checks below rely on.
        val watched = AppManager.AppStatusListener("com.example.gamma")
        app.appManager.addAppInstalledListener(watched)

        installLauncherApp(context, "com.example.gamma", "Gamma")
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma")
        // Waits for both the store to grow to three and the watcher to flip, since either can
        // happen first.
        settle { storePackages().size == 3 && watched.installed }

        // Disabled: the row stays, marked 0x100 (package there, no launcher activity), out of the store.
        context.packageManager.setApplicationEnabledSetting("com.example.beta", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.beta")
        settle { "com.example.beta" !in storePackages() }
        // 256 is 0x100.
        assertTrue("com.example.beta 256" in table())

        // Removed: marked 0x200 (package gone); the watcher hears of it.
        shadowOf(context.packageManager).removePackage("com.example.gamma")
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.gamma")
        settle { !watched.installed }
        assertEquals(listOf("com.example.alpha"), storePackages())
        // 512 is 0x200. Alpha never changed, so its flags stay 0.
        assertEquals(listOf("com.example.alpha 0", "com.example.beta 256", "com.example.gamma 512"), table())

        // Enabled again: the same row comes back unmarked.
        context.packageManager.setApplicationEnabledSetting("com.example.beta", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0)
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.beta")
        settle { "com.example.beta" in storePackages() }
        // The flags return to 0 in the same row rather than a new one appearing.
        assertTrue("com.example.beta 0" in table())
    }

    @Test
    fun syncDropsGoneAppsOnlyAfterTheirGracePeriodAndKeepsPendingOnes() {
        startWithApps("com.example.alpha")
        // 86_400_000 ms.
        val day = 24 * 3600 * 1000L
        val now = System.currentTimeMillis()
        onIo {
            val dao = app.database.appDao()
            val template = dao.getAll().filterNotNull().single()
            // Copies the user from the real row so that the fake rows belong to an existing
            // profile.
            fun row(id: Int, pkg: String, flags: Int, seen: Long) = AppRecord(id, pkg, "$pkg.Main", template.user, flags, 0, 1, 0, 0, seen, 0, 0, 0, 0)
                .apply { icon = ByteArray(0); label = pkg; normalizedLabel = pkg }
            // Six rows in all: alpha plus five aged rows.
            dao.insertAll(listOf(
                row(10, "gone.hidden.old", 0x100, now - 4 * day), row(11, "gone.hidden.new", 0x100, now - 2 * day),
                row(12, "gone.removed.old", 0x200, now - 15 * day), row(13, "gone.removed.new", 0x200, now - 13 * day),
                row(14, "waiting.pending", 0x2, now - 30 * day),
            ))
        }
        // Only a sync run prunes rows. Inserting them alone changes nothing.
        app.appManager.startSync()
        // Two of the six rows must go.
        settle { table().size == 4 }
        // For hidden rows, 4 days old is dropped and 2 days is kept. For removed rows, 15 days is
        // dropped and 13 is kept. The pending row survives even at 30 days.
        assertEquals(listOf("com.example.alpha 0", "gone.hidden.new 256", "gone.removed.new 512", "waiting.pending 2"), table())
        // After this sync the save system reports pending work.
        assertTrue(app.saveSystem.pending)
    }

    @Test
    fun quietModeMarksTheWorkProfilesApps() {
        val userManager = context.getSystemService(UserManager::class.java)!!
        val users = shadowOf(userManager)
        // Adds user 10 as a managed profile of user 0.
        users.addProfile(0, 10, "Work", ShadowUserManager.FLAG_MANAGED_PROFILE)
        val work = UserHandle.of(10)
        val info = ActivityInfo().apply {
            packageName = "com.example.work"; name = "com.example.work.Main"; enabled = true; exported = true
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.work"; enabled = true }
        }
        // LauncherActivityInfo has no public constructor, so the hidden one is opened by
        // reflection.
        val constructor = LauncherActivityInfo::class.java.getDeclaredConstructor(Context::class.java, LauncherActivityInfoInternal::class.java)
        constructor.isAccessible = true
        // Registers the work app's launcher activity under the work profile only.
        shadowOf(context.getSystemService(LauncherApps::class.java))
            .addActivity(work, constructor.newInstance(context, LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), work)))
        installLauncherApp(context, "com.example.alpha", "Alpha")
        // Alpha and the work app.
        settle { storePackages().size == 2 }

        // Turning quiet mode on broadcasts MANAGED_PROFILE_UNAVAILABLE for the profile.
        userManager.requestQuietModeEnabled(true, work)
        // Taken before quiet mode is turned on. The settle then watches this same object's flags
        // change.
        val workItem = app.saveStore.getAll().filterIsInstance<ItemOp>().single { it.preferences.packageName == "com.example.work" }
        // 0x400 equals the 1024 the table shows.
        settle { workItem.flags == 0x400 }
        assertEquals(listOf("com.example.alpha 0", "com.example.work 1024"), table())
    }

    @Test
    fun renamedAppKeepsItsNameAfterARestart() {
        startWithApps("com.example.alpha", "com.example.beta")
        val alpha = app.saveStore.getAll().single { it.preferences.packageName == "com.example.alpha" }
        // Building the renamer applies the new title. The test only waits for its effect.
        ItemInfoRenamer(app, alpha, "My Alpha")
        // The rename reaches the in-memory item asynchronously.
        settle { alpha.getTitle() == "My Alpha" }

        // A new component over the same database: its store reads the name from the App table.
        val database = app.database
        // Shares the database and preferences but builds a fresh store, as a restart would.
        val restarted = AppComponent(AppComponent.Dependencies(context, app.sharedPreferences, AppQuery(database), AppListEvent(database)))
        // Lets the new component's initial load run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("My Alpha", restarted.saveStore.getAll().single { it.preferences.packageName == "com.example.alpha" }.getTitle())
    }
}
