/*
 * The common base of the single component that every part of the launcher is given. It takes
 * context, preferences, database, save system and the initial app list from the Dependencies. Most
 * services are lazy and built on first access, and many of them cast this to AppComponent and
 * reach each other through it. Long-lived parts register with attach so cleanup can find them.
 * Coroutines launched on it run on the main-thread MainScope.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.savesystem.sql.DataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** The code reaches the one component under this name too. */
typealias LauncherHost = AppComponent

/** A part of the launcher that holds resources until the component cleans up. */
interface LauncherComponent {
    fun onCleanup() {}
    fun dispose() {}
}

/**
 * Base of [AppComponent]: the members every part of the launcher reaches on the component, built
 * from the [AppComponent.Dependencies] that LauncherApplication puts together. Its coroutines run
 * on the main thread for as long as the process lives.
 */
abstract class Launcher(f: AppComponent.Dependencies) : CoroutineScope by MainScope() {
    /**
     * Fields and init blocks run in source order during construction, so the plain fields above
     * the init block below are ready when it runs.
     */
    val context: Context = f.context
    val appContext: Context get() = context.applicationContext
    val sharedPreferences: SharedPreferences = f.preferences
    /**
     * Another name for the same preferences object.
     */
    val prefs: SharedPreferences get() = sharedPreferences
    val database: DataBase = f.database
    val saveSystem: AppQuery = f.saveSystem
    /**
     * The app list snapshot, already read when the component is built.
     */
    val appListEvent: AppListEvent = f.parentFactory

    /** Drags the home list's rows; HomeGridController attaches it to its RecyclerView. */
    val touchHelper by lazy { androidx.recyclerview.widget.ItemTouchHelper((this as AppComponent).backHandler.getTouchHelper()) }
    /** The home activity's list view while it is shown (ScreenNavigator hides the keyboard on it). */
    var rootView: android.view.View? = null
    val eventLogger by lazy { app.purchase.EventLogger(context, sharedPreferences) }
    /** Pixel sizes of the home panel (cell height, insets). */
    val panelLayout by lazy { dralalio.launcher.util.LauncherPanelLayout(context, sharedPreferences) }
    val calendar by lazy { app.purchase.CalendarManager(this as AppComponent) }
    val permissions by lazy { dralalio.launcher.util.PermissionHelper(this as AppComponent) }
    /**
     * This JSON instance ignores unknown keys, so extra fields in incoming data do not fail
     * decoding.
     */
    val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
    /** Pro purchase state: the billing stand-in answers unpaid and the licence gate stays shut. */
    val purchaseModel by lazy { app.purchase.PurchaseModel(this) }
    /** Parts that hold resources while the component lives (LauncherEventReceiver's receiver). */
    val components = ArrayList<LauncherComponent>()
    /**
     * Adding the same part twice has no effect.
     */
    fun attach(component: LauncherComponent) {
        if (component !in components) components.add(component)
    }
    /** The item store, profiles and app sync; startupSignal() completes once home is up. */
    val saveStore by lazy { dralalio.launcher.savesystem.SaveStore(this as AppComponent, appListEvent) }
    val userProfiles by lazy { app.purchase.ProfileManager.create(context) }
    val appManager by lazy { AppManager(this as AppComponent, saveSystem) }
    private val startupDone = kotlinx.coroutines.CompletableDeferred<Unit>()
    fun startupSignal() = startupDone
    val feedManager by lazy { app.purchase.FeedManager(this as AppComponent) }
    /**
     * This runs while the subclass is still being constructed, so the save system receives a
     * component whose own fields are not yet initialized.
     */
    init { saveSystem.attach(this as AppComponent) }
    /** The most used apps as UsageManager last computed them. */
    val mostUsedApps by lazy { app.purchase.MostUsedCache() }
    /** The home screen's tips. */
    val tipRegistry by lazy { app.purchase.TipRegistry(this as AppComponent) }
    /** Night mode, background and text colour, and the wallpaper's colour scheme. */
    val wallpaperColors by lazy { app.purchase.WallpaperColorManager.create(this as AppComponent) }
    /** The stored lists the home screen shows (favourites); told by the save store. */
    val stateTracker by lazy { dralalio.launcher.imported.StateTracker(this as AppComponent).also { saveStore.addListener(it) } }
    /** The Sesame search integration (its bridge is a stand-in: the Sesame app is absent). */
    val sesame by lazy { dralalio.launcher.sesame.SesameIntegration(this as AppComponent, appManager) }
    /** Sends the replies that notification cards' chips pick. */
    val replyManager by lazy { dralalio.launcher.notification.ReplyManager(this as AppComponent) }
    /** The Shortcut table, pinning and the create-shortcut flow; it fills the table on home ticks. */
    val shortcutHandler by lazy { app.purchase.ShortcutManager(this as AppComponent, saveSystem, sesame) }
}
