/*
 * Wraps a Sesame shortcut as a launcher entity whose package is the shortcut's own, or a fixed
 * Sesame package when the shortcut gives none. At construction it looks up a display label in the
 * app table and registers its entry data through setupItem. Opening pins the shortcut with its
 * first action instead of running it. The overlay icon depends on the shortcut type: suggestions
 * get a tinted drawable, quick searches try stored icon blobs, and everything else goes through
 * SesameIcons.resolve. A private account extension supplies the package name and current profile
 * serial used by those lookups.
 */
package app.purchase

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.sesame.SesameIcons
import dralalio.launcher.util.ComponentName2
import java.util.ArrayList
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class ShortcutPreference(
        host: LauncherHost,
        val shortcut: SesameShortcut,
        itemId: Int
) : BaseEntity(host, ComponentName2(shortcut.packageName ?: "ninja.sesame.app.edge", host.account.getPackageName()), FeedItemKey(itemId, 3)) {

    /**
     * Null for "suggestion" and "appComponent" types; otherwise the label of the first app-table
     * record for the shortcut's package and current profile serial, or null if there is none.
     */
    val resolvedLabel: String? = if(shortcut.type != "suggestion" && shortcut.type != "appComponent") {
        host.database.appTable.getRecordsByKey(shortcut.packageName, host.account.id).firstOrNull()?.label
    } else null

    init {
        setupItem(itemId)
    }

    override fun isEnabled(): Boolean = false

    /**
     * Opening pins the shortcut (with its first action) rather than running it.
     */
    override fun open(appComponent: AppComponent, view: View?, source: LaunchSource?, bundle: Bundle?) {
        // Needs at least one action, since first() throws on an empty list.
        appComponent.shortcutHandler.pinSesameShortcut(shortcut, shortcut.actions.first())
    }

    fun setupItem(itemId: Int) {
        // A null plainLabel becomes an empty title inside initEntry.
        initEntry(itemId, shortcut.plainLabel, "#", null, 0, ItemCategory.defaultCategory(), 0, 0)
    }

    /**
     * Rebuilt on every read, keeping only "sms", "email" and "call" actions in their original
     * order; for example, categories [call, web, sms] give [call, sms].
     */
    val filteredActions: List<ShortcutAction>
        get() {
            val allActions = shortcut.actions
            val filteredActions = ArrayList<ShortcutAction>()
            for(action in allActions) {
                val supportedCategories = arrayOf("sms", "email", "call")
                if(action.category in supportedCategories) {
                    filteredActions += action
                }
            }
            return filteredActions
        }

    override fun getOverlay(): Drawable {
        if(shortcut.type == "suggestion") return TintedDrawable(getContext())
        if(shortcut.type == "quickSearch") {
            val pName = shortcut.packageName
            if(pName != null) {
                val cName = shortcut.componentName
                val className = if(cName != null)  ComponentName.unflattenFromString(cName)?.className else null
                // Tries the exact package and class first, then the package alone; a missing blob
                // or one that fails to decode falls through to SesameIcons.resolve.
                var blob = launcher.database.appTable.getBlobByKeys(pName, className, launcher.account.id)
                if(blob == null) blob = launcher.database.appTable.getBlobByKeys(pName, null, launcher.account.id)
                if(blob != null) IconLoader.decodeIcon(blob)?.let { return it }
            }
        }
        return SesameIcons.resolve(launcher, shortcut.iconUri, shortcut.plainLabel, shortcut.packageName)
    }

    @get:JvmName("launcherHost")
    private val launcher get() = getLauncher()

    private fun initEntry(id: Int, title: String?, description: String, icon: Drawable?, itemType: Int, category: ItemCategory, primaryOrder: Int, secondaryOrder: Int) =
        init(id, title.orEmpty(), description, icon, itemType, category, primaryOrder, secondaryOrder)

    companion object

}

// Names the code above uses for the launcher's account.
private val LauncherHost.account get() = object {
    fun getPackageName(): String = context.packageName
    // Current profile serial, used as the account id in app-table queries.
    val id get() = userProfiles.currentSerial
}

