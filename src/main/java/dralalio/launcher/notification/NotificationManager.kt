/*
 * Mirrors the posted notifications in a keyed map and derives the launcher's notification views
 * from it. applyChange, called by the listener service, updates the map and refreshes the all-apps
 * screen and any open actions dialog. For notifications that carry a media session, it also
 * updates the home media row. wrapItem, loadEntries and the badge row read copies of the map to
 * show per-app badges and the actions dialog.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.graphics.Point
import android.media.session.MediaController
import android.media.session.MediaSession
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import app.purchase.ActionsDialogModel
import app.purchase.AppItem
import app.purchase.BadgedTile
import app.purchase.FallbackTransition
import app.purchase.ItemAdapter
import app.purchase.ListItem
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.ComponentName2

/** Holds the notifications the NotificationListener service hands to the launcher. */
class NotificationManager(val host: AppComponent) {
    /** A playing media session and the notification that posted it (the home media row). */
    class MediaControllerNotification(val controller: MediaController, val notification: NotificationEntry)

    /** The posted notifications by key, as the listener service reports them. */
    private val active = LinkedHashMap<String, NotificationInfo>()

    /**
     * A notification was posted or removed. A media notification's session becomes the home
     * screen's media row while it is posted.
     */
    fun applyChange(notification: StatusBarNotification, posted: Boolean, rankings: NotificationListenerService.RankingMap?) {
        val ranking = NotificationListenerService.Ranking()
        /**
         * getRanking fills ranking and returns false when the map lacks this key; in that case an
         * info with default importance is built instead.
         */
        val info = if (rankings != null && rankings.getRanking(notification.key, ranking)) {
            NotificationInfo(notification, host.context, ranking, notification.postTime)
        } else {
            NotificationInfo(notification, host.context, true, true, emptyList(), emptyList(),
                android.app.NotificationManager.IMPORTANCE_DEFAULT, notification.postTime, emptyList())
        }
        /**
         * put and remove both return the entry that was under the key, so previous is non-null for
         * a repost or for the removal of a known notification.
         */
        val previous = synchronized(active) { if (posted) active.put(notification.key, info) else active.remove(notification.key) }
        val navigator = host.backHandler
        // The all-apps rows show the apps' badges: they are built again while shown.
        (navigator.getScreen() as? FallbackTransition)?.refreshItems()
        (host.dialogManager.activeDialog as? ActionsDialogModel)?.onNotificationsChanged(false)
        /**
         * Notifications without a media session stop here, after the refreshes above.
         */
        val token = notification.notification.extras.getParcelable<MediaSession.Token>(Notification.EXTRA_MEDIA_SESSION) ?: return
        // A repost under the same key updates the tile that shows it.
        if (posted && previous != null) return navigator.getRootScreen().onStateChangedEntry(info)
        /**
         * A first post sets the media row, and a removal clears it with null.
         */
        navigator.getRootScreen().setNotificationItem(
            if (posted) MediaControllerNotification(MediaController(host.context, token), info) else null)
    }

    /**
     * Every access to active holds its lock. Readers take a copy here, so they iterate without
     * holding the lock.
     */
    private fun posted(): List<NotificationInfo> = synchronized(active) { active.values.toList() }

    /** The summary of the group that [info] belongs to, if it is posted. */
    fun findGroupOf(info: NotificationInfo): NotificationInfo? = posted().firstOrNull {
        // The group and the package must both match, so a summary from another app with an equal
        // group name does not match.
        it.isGroupSummary() && it.getGroup() == info.getGroup() && it.getBinder().packageName == info.getBinder().packageName
    }

    /** The posted notifications of the app [app], or null when it has none. */
    fun findActiveNotification(app: ComponentName2): ActiveNotifications? =
        posted().filter { it.getBinder().packageName == app.packageName }.takeIf { it.isNotEmpty() }?.let { ActiveNotifications(it) }

    /** The posted version of [entry] (the same key), if it is still posted. */
    fun findMatchingNotification(entry: NotificationInfo): NotificationInfo? = synchronized(active) { active[entry.getKey()] }

    /** The app's notifications as rows, newest first. */
    fun loadEntries(app: ComponentName2): List<NotificationChange> {
        // Newest first: posts at times 10, 30 and 20 give the order 30, 20, 10. The i == 0
        // argument is true only for the newest entry, and i == size - 1 only for the oldest.
        val entries = findActiveNotification(app)?.entries.orEmpty().sortedByDescending { it.getPostTime() }
        return entries.mapIndexed { i, info ->
            NotificationChange(host, info, info.getCardState(), i, i == entries.size - 1, i == 0)
        }
    }

    /** Drops the app's entries that the connected listener service no longer reports. */
    fun clearStale(app: ComponentName2) {
        // Without a connected service nothing is removed, since there is no list to compare with.
        val reported = NotificationListener.getService()?.activeNotifications?.map { it.key } ?: return
        synchronized(active) { active.values.removeAll { it.getBinder().packageName == app.packageName && it.getKey() !in reported } }
    }

    /** An app's row as lists show it: with its notification badge while it has notifications. */
    fun wrapItem(item: ListItem): ListItem {
        val row = item as? AppItem ?: return item
        // Rows that are not apps, and apps without posted notifications, are returned unchanged.
        val entries = findActiveNotification(row.info.getRepository())?.entries ?: return item
        // The badge shows if any one of the app's notifications allows a badge.
        return NotificationBadgeItem(row, entries.any { it.canShowBadge })
    }
}

/**
 * An app's row (tile_badged) while the app has posted notifications. A tap on the badge opens the
 * actions dialog of the app's notifications at the row; a tap elsewhere opens the app.
 */
class NotificationBadgeItem(row: AppItem, private val showsBadge: Boolean) :
    AppItem(row.component, row.info, row.category, 25) {
    override fun bind(holder: ItemAdapter.TileViewHolder) {
        super.bind(holder)
        val badge = (holder as BadgedTile).badgeView
        badge.setImageResource(R.drawable.notification_badge)
        badge.visibility = if (showsBadge) View.VISIBLE else View.GONE
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        // Taps anywhere but on the badge keep the normal app behaviour.
        if (view.id != R.id.badge) return super.onClick(holder, view)
        // Anchored at the row's centre on screen, as AnchoredDialog.showAtView anchors its dialog.
        val row = holder.itemView
        // For a row at screen position (0, 300) sized 1080 by 200, the anchor is (540, 400).
        val anchor = IntArray(2).also { row.getLocationOnScreen(it) }
        // Entries are loaded at tap time, so the dialog lists what is posted now rather than what
        // was posted when the row was bound.
        val entries = component.notifications.loadEntries(info.getRepository())
        component.dialogManager.show(
            ActionsDialogModel(component, info, Point(anchor[0] + row.width / 2, anchor[1] + row.height / 2), entries, emptyList()))
    }

    /**
     * Comparing showsBadge makes a list diff rebind the row when the badge appears or disappears.
     */
    override fun isSameContent(other: ListItem): Boolean =
        other is NotificationBadgeItem && other.showsBadge == showsBadge && super.isSameContent(other)
}
