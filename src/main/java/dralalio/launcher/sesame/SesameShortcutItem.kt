/*
 * Adapts a system ShortcutInfo to the launcher's LaunchableItemInfo, reading every property from
 * the shortcut on each access. Several properties share one source: title and label are the short
 * label, and lastUsed and installTime are the last-changed time. isFavorite and isManaged are the
 * pinned flag, and isEnabled and isVisible are the enabled flag.
 */
package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import app.purchase.LaunchableItemInfo
import app.purchase.TintedDrawable
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.AppQuery

/** A launcher shortcut that Sesame pointed at, as a launchable item. */
class SesameShortcutItem(private val host: LauncherHost, private val query: AppQuery, private val info: ShortcutInfo) :
    LaunchableItemInfo {
    override val title: CharSequence? get() = info.shortLabel
    override val subtitle: CharSequence? get() = info.longLabel
    /**
     * A shortcut with no target activity gets a name built from its package and shortcut id.
     */
    override val component: ComponentName get() = info.activity ?: ComponentName(info.`package`, info.id)
    override val intents: Array<Intent?> get() = arrayOf(info.intent)
    override val lastUsed: Long get() = info.lastChangedTimestamp
    override val isFavorite: Boolean get() = info.isPinned
    override val categories: Set<String?> get() = info.categories.orEmpty()
    /**
     * Maps the shortcut's user handle to the profile serial number, narrowed from Long to Int.
     */
    override val userId: Int get() = host.userProfiles.getSerialNumber(info.userHandle).toInt()
    override val installTime: Long get() = info.lastChangedTimestamp
    override val packageName: String get() = info.`package`
    /** The shortcut id, which names the shortcut within its package. */
    override val className: String get() = info.id
    override val isSystem: Boolean get() = info.isImmutable
    override val isEnabled: Boolean get() = info.isEnabled
    /** Pinned through the system, which then manages it. */
    override val isManaged: Boolean get() = info.isPinned
    override val isVisible: Boolean get() = info.isEnabled
    override val label: CharSequence? get() = info.shortLabel

    /**
     * Falls back to a placeholder drawable when LauncherApps returns no icon for the shortcut.
     */
    override fun getIcon(iconDpi: Int): Drawable =
        host.context.getSystemService(LauncherApps::class.java).getShortcutIconDrawable(info, iconDpi)
            ?: TintedDrawable(host.context)
}
