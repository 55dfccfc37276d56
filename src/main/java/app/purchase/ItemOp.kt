/*
 * Turns a row of the App table into a launchable stored item. The constructor copies the summary's
 * flags, icon colour and display fields through loadFrom, and calling loadFrom again with a newer
 * summary refreshes the same object in place. The icon comes first from a stored blob, then from
 * the app's badged icon, and last from a plain colour. Opening records the view's screen bounds
 * and attaches the app before openItem runs.
 */
package app.purchase

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.AppEntry
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.ItemKind

/**
 * An app of the App table as a stored item (type 0, the row id is its slot). The row's summary
 * (AppSummary) gives package, class, user serial, flags, icon colour, label, normalized label,
 * usage and rank.
 */
class ItemOp(host: LauncherHost, entry: AppSummary) :
    ItemInfo(host, ComponentName2(entry.packageName, entry.className), FeedItemKey(entry.id, 0)) {

    /** The App row's flags: 0x2 pending, 0x80 system, 0x100/0x200 gone, 0x400 quiet. */
    var flags = 0
        private set
    var iconColor = 0
        private set

    /**
     * The user serial is mapped to a user handle; an unknown serial falls back to the user of the
     * current process.
     */
    val appEntry = AppEntry(entry.packageName, entry.className,
        host.userProfiles.getUserForSerial(entry.user) ?: Process.myUserHandle())

    val componentKey: AppEntry get() = appEntry

    /** NONE while the app is pending (not yet available), so lists leave it out. */
    class Helper(val id: ItemKind)

    /**
     * Builds a new Helper on each read: with bit 0x2 set, as in flags 0x82, the kind is NONE,
     * while 0x80 alone gives ITEM_INFO.
     */
    val helper: Helper get() = Helper(if (flags and 0x2 != 0) ItemKind.NONE else ItemKind.ITEM_INFO)

    init {
        loadFrom(entry)
    }

    fun loadFrom(summary: AppSummary) {
        flags = summary.flags
        iconColor = summary.iconColor
        init(summary.id, summary.label, summary.normalizedLabel, null, 0, ItemCategory.defaultCategory(), summary.usage, summary.rank)
    }

    override fun getOverlay(): Drawable {
        val launcher = getLauncher()
        // The stored icon (with the icon pack or the icon picked for the app) comes before the app's own.
        val bytes = launcher.database.appDao().getBlob(getRow().id)
        // A missing or empty blob skips decoding; bytes that do not decode make decodeByteArray
        // return null, and the code falls through to the next source.
        if (bytes != null && bytes.isNotEmpty()) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { return BitmapDrawable(getContext().resources, it) }
        }
        // An exception while looking the app up and a null result both lead on to the colour.
        runCatching { launcher.saveSystem.getInfo(appEntry)?.getBadgedIcon(0) }.getOrNull()?.let { return it }
        return ColorDrawable(iconColor)
    }

    override fun open(component: AppComponent, view: View?, source: LaunchSource?, bundle: Bundle?) {
        val bounds = Rect()
        // With a null view, the bounds stay all zero.
        view?.getGlobalVisibleRect(bounds)
        try {
            // A missing bundle becomes an empty one.
            component.saveSystem.attachApp(appEntry, bounds, bundle ?: Bundle())
            openItem(component, source)
        } catch (e: Exception) {
            // A failure in either step is logged and shown as an activity-not-found message;
            // nothing is rethrown.
            ErrorLog.logThrowable(e)
            ErrorLog.showActivityNotFound(getContext())
        }
    }

    /**
     * Enabled only while both 0x100 and 0x200 are clear: flags 0x80 is enabled, 0x180 is not.
     */
    override fun isEnabled(): Boolean = flags and 0x300 == 0

    /**
     * Same rule as isEnabled, so a disabled app is also hidden.
     */
    override fun isVisible(): Boolean = isEnabled()
}
