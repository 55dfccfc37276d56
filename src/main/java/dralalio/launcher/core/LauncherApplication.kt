/*
 * The Application class that builds the app's single AppComponent in onCreate. It records whether
 * the build is debuggable and, if so, turns on StrictMode logging. It then opens the database,
 * wraps it in the save system, reads the initial app list and puts the component together, which
 * get then returns for any context.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import app.purchase.DatabaseProvider
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.util.MiscUtils

/** The process: opens the database and save system, then builds the one AppComponent. */
class LauncherApplication : Application() {
    lateinit var component: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // This must be set before the StrictMode check below, which depends on it.
        isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (isDebug) {
            // Debug builds log leaked cursors, receivers and closables.
            StrictMode.setVmPolicy(MiscUtils.applyStrictVmPolicy(StrictMode.VmPolicy.Builder()).penaltyLog().build())
        }
        val database = DatabaseProvider.buildDatabase(this)
        val saveSystem = AppQuery(database)
        // This is the file name that PreferenceManager uses for its default preferences, so those
        // and the component read the same store.
        val preferences = getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
        // Building AppListEvent blocks onCreate until the database rows are read.
        component = AppComponent(AppComponent.Dependencies(this, preferences, saveSystem, AppListEvent(database)))
    }

    companion object {
        /** A debuggable build (set at start). */
        var isDebug = false
            private set

        /**
         * Reading the component before onCreate has run throws
         * UninitializedPropertyAccessException, and a context whose application is not a
         * LauncherApplication throws ClassCastException.
         */
        operator fun get(context: Context): AppComponent =
            (context.applicationContext as LauncherApplication).component
    }
}
