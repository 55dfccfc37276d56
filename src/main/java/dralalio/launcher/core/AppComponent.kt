/*
 * Builds the launcher's long-lived components in one object on top of Launcher, passing itself to
 * most of them so each can reach the others through it. Dependencies bundles the context,
 * preferences, AppQuery and AppListEvent, and exposes the database that AppListEvent holds.
 * Property initializers run in the order they are declared, so later components receive earlier
 * ones (scrollbar gets backHandler and preferences). The init block runs after them and starts
 * backHandler, dialogs and shortcuts. Settings are created on first read and can be released with
 * clearSettings.
 */
package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import app.purchase.AtAGlanceManager
import dralalio.launcher.dialog.DialogManager
import app.purchase.ContextualProfilesManager
import app.purchase.EventBus
import app.purchase.HomeScreenController
import app.purchase.LauncherEventReceiver
import app.purchase.LegacyTipManager
import dralalio.launcher.savesystem.PreferenceStore
import app.purchase.ScreenNavigator
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.notification.NotificationManager
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.settings.SettingsPreferences
import dralalio.launcher.util.CustomFontManager
import dralalio.launcher.widget.WidgetHost

class AppComponent(f: Dependencies) : Launcher(f) {
    class Dependencies(
        val context: Context,
        val preferences: SharedPreferences,
        val saveSystem: AppQuery,
        val parentFactory: AppListEvent,
    ) {
        val database: DataBase = parentFactory.database
    }

    val dialogs = HomeScreenController(this)
    val dialogManager = DialogManager()
    val widget = WidgetHost.create(this)
    val navigator = AtAGlanceManager(this)
    val preferences = StartupPreferences(sharedPreferences)
    val backHandler = ScreenNavigator(this)
    val eventBus = EventBus()
    /**
     * Both getters return the one eventBus instance. They are not separate buses.
     */
    val homeController get() = eventBus
    val eventDispatcher get() = eventBus
    /**
     * This line must stay below backHandler and preferences, because it reads them while the
     * object is being built.
     */
    val scrollbar = ScrollbarController(this, backHandler, preferences)
    val shortcuts = LauncherEventReceiver(this, navigator)
    val notifications = NotificationManager(this)
    val storage = PreferenceStore(this)
    /**
     * Each AppComponent builds its own UserTracker here.
     */
    val sessions = IconLoader(context, sharedPreferences, UserTracker(context), database)
    val themes = LegacyTipManager(this)
    val events = ContextualProfilesManager(this)
    /** The app typeface (a custom font for Pro users) that the custom text views use. */
    val fonts by lazy { CustomFontManager(context, sharedPreferences, purchaseModel, eventBus) }

    // Created on first access and dropped again by clearSettings()
    private var settingsField: SettingsPreferences? = null
    val settings: SettingsPreferences
        get() {
            // The first read builds a SettingsPreferences and caches it. Later reads return the
            // cached one until clearSettings resets the field to null.
            val current = settingsField
            if (current != null) {
                return current
            }
            val created = SettingsPreferences(this)
            settingsField = created
            return created
        }

    /**
     * This block runs after every property initializer above it, so all components it starts
     * already exist.
     */
    init {
        // Creating the colour manager applies the stored night mode from the start.
        attach(wallpaperColors)
        backHandler.setup()
        dialogs.onStart()
        shortcuts.start()
    }

    /** A session on the home screen began: the current screen rebuilds its rows in the background. */
    fun startBackground() = backHandler.startScreen()

    fun clearSettings() {
        // The listener is unregistered before the instance is dropped, so it no longer reacts. The
        // next read of settings creates a new one.
        settingsField?.unregisterListener()
        settingsField = null
    }
}
