/*
 * Keeps the Sesame library's API names as one object and forwards almost every call to the static
 * SesameIntegration client with the same arguments. Only runAction works locally. It copies each
 * non-null intent, adds FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it, and stops
 * at the first start that does not throw. It returns false for an empty or all-null array. Callers
 * therefore see only the library's names, and the integration's behaviour lives in
 * SesameIntegration.
 */
package ninja.sesame.lib.bridge.v1

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import app.purchase.SesameIntegration

/** The Sesame library's frontend under its API names; the static client behind it is SesameIntegration. */
object SesameFrontend {
    /**
     * onComplete may be null and is passed on unchanged.
     */
    fun init(context: Context, onComplete: SesameInitOnComplete?) = SesameIntegration.connectBridge(context, onComplete)

    fun disconnect(context: Context) = SesameIntegration.disconnectBridge(context)

    /**
     * The state comes from updateIntegrationState and is returned as that call gives it.
     */
    fun getIntegrationState(context: Context): Boolean = SesameIntegration.updateIntegrationState(context)

    fun setIntegrationState(context: Context, enabled: Boolean, completion: IntegrationOnComplete?) =
        SesameIntegration.enableIntegration(context, enabled, completion)

    fun getShortcutInfo(context: Context, shortcut: SesameShortcut): ShortcutInfo? =
        SesameIntegration.getLauncherShortcut(context, shortcut)

    /**
     * term may be null. includeTemp and limit go through untouched.
     */
    fun getRecentAppShortcuts(term: String?, includeTemp: Boolean, limit: Int): List<SesameShortcut> =
        SesameIntegration.searchShortcuts(term, includeTemp, limit)

    /**
     * Filters by the given component, with minScore passed straight through.
     */
    fun getRecentComponentShortcuts(component: ComponentName, includeTemp: Boolean, minScore: Int): List<SesameShortcut> =
        SesameIntegration.getActivityShortcuts(component, includeTemp, minScore)

    fun getRecentApps(limit: Int): List<SesameShortcut> = SesameIntegration.getRecentShortcuts(limit)

    /** Starts the first of the intents that an app takes; false when none starts. */
    fun runAction(context: Context, intents: Array<Intent?>): Boolean = intents.filterNotNull().any { intent ->
        runCatching { context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess
    }

    /**
     * Returns whatever intent wrapWithPendingIntent builds around the given one.
     */
    fun addPackageAuth(context: Context, intent: Intent): Intent = SesameIntegration.wrapWithPendingIntent(context, intent)

    /**
     * Null when SesameIntegration gives no settings intent for the package.
     */
    fun createAppConfigIntent(packageName: String): Intent? = SesameIntegration.createSettingsIntent(packageName)

    /**
     * The argument order is the same on both sides, including suggestLimit coming last.
     */
    fun search(query: String, appLimit: Int, shortcutLimit: Int, quickSearch: Boolean, completion: SuggestOnComplete?, suggestLimit: Int): SearchResults =
        SesameIntegration.search(query, appLimit, shortcutLimit, quickSearch, completion, suggestLimit)
}
