/*
 * Wraps an installed app activity as a launcher entity keyed by FeedItemKey(i, 5), labels it on
 * construction, and leaves it disabled and unopenable. The two subclasses differ only in their
 * icon source: ActivityInfo through a PackageManager, or LauncherActivityInfo at the launcher's
 * icon density. EntryBinder fills a header, content and tinted-icon row from an EntryList.Item.
 */
package app.purchase

import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Process
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.AppEntry
import dralalio.launcher.util.ComponentName2

abstract class LauncherItem(launcher: LauncherHost, val appEntry: AppEntry, sequence: CharSequence, i: Int) :
    BaseEntity(launcher, ComponentName2(appEntry.packageName(), appEntry.className()), FeedItemKey(i, 5)) {
    init {
        // Runs after the BaseEntity constructor and uses the same i that went into the feed key.
        setLabel(i, sequence)
    }

    fun setLabel(i: Int, charSequence: CharSequence) {
        var str = if (charSequence is String) charSequence else charSequence.toString()
        // Every argument except i and the label is fixed, so items built here differ only in those
        // two.
        init(i, str, "#", null, 0, ItemCategory.defaultCategory(), 0, 0)
    }

    /**
     * Every call throws, whatever the arguments.
     */
    override fun open(launcher: AppComponent, view: View?, source: LaunchSource?, bundle: Bundle?) {
        throw UnsupportedOperationException()
    }

    override fun isEnabled(): Boolean {
        return false
    }

    /**
     * The AppEntry takes the current process's user handle, so this item always belongs to the
     * running user.
     */
    class ActivityItem(
        launcher: LauncherHost,
        private val activityInfo: ActivityInfo,
        private val packageManager: PackageManager,
        i: Int
    )
        : LauncherItem(launcher, AppEntry(activityInfo.packageName, activityInfo.name,
            Process.myUserHandle()), activityInfo.loadLabel(packageManager), i)
    {
        override fun getOverlay(): Drawable {
            // The icon is loaded anew on each call, with no caching here.
            return activityInfo.loadIcon(packageManager)
        }
    }

    class LauncherActivityItem(
        launcher: LauncherHost,
        val activityInfo: LauncherActivityInfo,
        i: Int
    ) : LauncherItem(launcher, AppEntry(activityInfo), activityInfo.label, i) {
        override fun getOverlay(): Drawable {
            return activityInfo.getIcon(getLauncher().sessions.getIconDensity())
        }
    }

    /** Binds an entry's header, content and colour into a row with those three views. */
    class EntryBinder(view: View) {

        /**
         * The cast throws if the row lacks this id or that view is not a TextView.
         */
        private val headerText = view.findViewById(R.id.header_text_view) as TextView
        private val contentText = view.findViewById(R.id.content_text_view) as TextView
        private val iconImage = view.findViewById(R.id.icon_image_view) as ImageView

        fun bind(item: EntryList.Item) {
            headerText.text = item.getHeader()

            val content = item.getContent()
            if (content.isNullOrEmpty()) {
                contentText.visibility = View.GONE
            } else {
                // Visibility is set again here because an earlier bind may have hidden this view.
                contentText.visibility = View.VISIBLE
                contentText.text = content
            }

            // The colour becomes a tint over the icon's existing image rather than replacing it.
            ImageViewCompat.setImageTintList(iconImage, ColorStateList.valueOf(item.getColor()))
        }
    }
}

interface EntryList {
    interface Item {
        fun getHeader(): CharSequence
        fun getContent(): CharSequence?
        fun getColor(): Int
    }
}
