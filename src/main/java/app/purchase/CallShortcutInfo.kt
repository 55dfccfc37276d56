/*
 * Represents a Shortcut table row (RecordRef) as a stored item with key type 2. The constructor
 * and loadFrom copy the row's fields into ItemInfo through init. getOverlay decodes the stored
 * icon bytes or falls back to a solid colour. open starts the shortcut through LauncherApps or
 * through its stored intent, then records the launch via openItem.
 */
package app.purchase

import android.content.Intent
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
import dralalio.launcher.util.ComponentName2

/**
 * A row of the Shortcut table as a stored item (type 2). Type 0 rows are system shortcuts started
 * through LauncherApps; other rows start their stored launch intents.
 */
class CallShortcutInfo(host: LauncherHost, record: RecordRef) :
    ItemInfo(host, ComponentName2(record.packageName ?: "", record.className ?: ""), FeedItemKey(record.id, 2)) {

    /**
     * Replaced only through loadFrom, which also re-runs init.
     */
    var record: RecordRef = record
        private set

    init {
        // Runs after the superclass constructor, so ItemInfo is set up first.
        loadFrom(record)
    }

    fun loadFrom(record: RecordRef) {
        this.record = record
        // Null labels become empty strings, and the category is always the default.
        init(record.id, record.label ?: "", record.normalizedLabel ?: "", null, 2, ItemCategory.defaultCategory(), record.usage, record.rank)
    }

    override fun getOverlay(): Drawable {
        val bytes = record.icon
        // Empty bytes, or bytes that do not decode to a bitmap, fall back to the stored colour.
        if (bytes != null && bytes.isNotEmpty()) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { return BitmapDrawable(getContext().resources, it) }
        }
        return ColorDrawable(record.iconColor)
    }

    override fun open(component: AppComponent, view: View?, source: LaunchSource?, bundle: Bundle?) {
        val bounds = Rect()
        // With no view the bounds stay empty.
        view?.getGlobalVisibleRect(bounds)
        try {
            if (record.type == 0) {
                // A serial that maps to no profile falls back to the current user.
                val user = component.userProfiles.getUserForSerial(record.user) ?: Process.myUserHandle()
                val launcherApps = getContext().getSystemService(android.content.pm.LauncherApps::class.java)
                launcherApps.startShortcut(record.packageName ?: "", record.shortcutId ?: "", bounds, bundle, user)
            } else {
                // Only the first line of launchIntents is parsed. For "a\nb" that is "a".
                val intent = Intent.parseUri(record.launchIntents?.substringBefore('\n'), 0)
                intent.sourceBounds = bounds
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                getContext().startActivity(intent, bundle)
            }
            // Reached only when the start did not throw, so failed launches are not recorded.
            openItem(component, source)
        } catch (e: Exception) {
            // Any failure (parsing or starting) is logged and reported as an activity that was not
            // found.
            ErrorLog.logThrowable(e)
            ErrorLog.showActivityNotFound(getContext())
        }
    }

    /**
     * Always enabled and visible, whatever the row holds.
     */
    override fun isEnabled(): Boolean = true

    override fun isVisible(): Boolean = true
}
