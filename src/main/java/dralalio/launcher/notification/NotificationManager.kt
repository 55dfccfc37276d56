package dralalio.launcher.notification

import android.app.Notification
import android.media.session.MediaController
import android.media.session.MediaSession
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.core.Launcher

/** Holds the notifications the NotificationListener service hands to the launcher. */
class NotificationManager(val host: Launcher) {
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
        val info = if (rankings != null && rankings.getRanking(notification.key, ranking)) {
            NotificationInfo(notification, host.context, ranking, notification.postTime)
        } else {
            NotificationInfo(notification, host.context, true, true, emptyList(), emptyList(),
                android.app.NotificationManager.IMPORTANCE_DEFAULT, notification.postTime, emptyList())
        }
        if (posted) active[notification.key] = info else active.remove(notification.key)
        val token = notification.notification.extras.getParcelable<MediaSession.Token>(Notification.EXTRA_MEDIA_SESSION) ?: return
        (host as AppComponent).backHandler.getRootScreen().setNotificationItem(
            if (posted) MediaControllerNotification(MediaController(host.context, token), info) else null)
    }

    /** The summary of the group that [info] belongs to, if it is posted. */
    fun findGroupOf(info: NotificationInfo): NotificationInfo? = active.values.firstOrNull {
        it.isGroupSummary() && it.getGroup() == info.getGroup() && it.getBinder().packageName == info.getBinder().packageName
    }

    /** The posted notifications of the app [app], or null when it has none. */
    fun findActiveNotification(app: ComponentName2): ActiveNotifications? =
        active.values.filter { it.getBinder().packageName == app.packageName }.takeIf { it.isNotEmpty() }?.let { ActiveNotifications(it) }

    /** The posted version of [entry] (the same key), if it is still posted. */
    fun findMatchingNotification(entry: NotificationInfo): NotificationInfo? = active[entry.getKey()]

    /** The app's notifications as rows, newest first. */
    fun loadEntries(app: ComponentName2): List<NotificationChange> {
        val entries = findActiveNotification(app)?.entries.orEmpty().sortedByDescending { it.getPostTime() }
        return entries.mapIndexed { i, info ->
            NotificationChange(host as AppComponent, info, info.getCardState(), i, i == entries.size - 1, i == 0)
        }
    }

    /** Badges follow the posted notifications, so there is nothing stale to clear. */
    fun clearStale(app: ComponentName2) {}

    /** An app's row as lists show it: with its notification badge once it has one. */
    fun wrapItem(item: app.purchase.ListItem): app.purchase.ListItem = item
}
