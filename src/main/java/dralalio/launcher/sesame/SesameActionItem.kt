/*
 * Wraps one action of a Sesame shortcut as a list entity. The constructor passes BaseEntity a
 * component name, from the shortcut's package (with a fixed fallback) and the action's category,
 * plus a fixed FeedItemKey. init then sets the label: the action's label, else the shortcut's
 * plain label, else an empty string. The icon comes from SesameIcons, and opening hands the action
 * to SesameIntegration.
 */
package dralalio.launcher.sesame

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.purchase.BaseEntity
import app.purchase.LaunchSource
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.ComponentName2
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** One action (call, sms, email) of a Sesame shortcut, as a row of the item's shortcut list. */
class SesameActionItem(host: LauncherHost, val shortcut: SesameShortcut, val action: ShortcutAction) :
    BaseEntity(host, ComponentName2(shortcut.packageName ?: "ninja.sesame.app.edge", action.category.orEmpty()), FeedItemKey(0, 3)) {
    init {
        init(0, action.label ?: shortcut.plainLabel.orEmpty(), "#", null, 0, ItemCategory.defaultCategory(), 0, 0)
    }

    override fun getOverlay(): Drawable =
        SesameIcons.resolve(getLauncher(), shortcut.iconUri, shortcut.plainLabel, shortcut.packageName)

    override fun open(component: AppComponent, view: View?, source: LaunchSource?, bundle: Bundle?) {
        // The view, source and bundle are not used; only the context and the action matter.
        app.purchase.SesameIntegration.launchShortcut(component.context, action)
    }

    override fun isEnabled(): Boolean = true
}
