/*
 * Links the system notification listener service to the launcher's NotificationManager through
 * static state: the connected service and the manager currently enabled. Posts and removals are
 * passed on only while a manager is enabled and are dropped otherwise. enable replays the
 * notifications already posted.
 */
package dralalio.launcher.notification

import android.content.Context
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationManagerCompat

/**
 * The notification access service. While home is shown, enable() names the NotificationManager
 * that takes the notifications; getService() is the connected service, if the user granted access.
 */
class NotificationListener : NotificationListenerService() {
    override fun onListenerConnected() {
        service = this
    }

    override fun onListenerDisconnected() {
        service = null
    }

    override fun onNotificationPosted(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        manager?.applyChange(sbn, true, rankingMap)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        manager?.applyChange(sbn, false, rankingMap)
    }

    companion object {
        /**
         * Set on connect and cleared on disconnect, so it stays null until the user grants access
         * and the system binds the service.
         */
        private var service: NotificationListener? = null
        var manager: NotificationManager? = null
            private set

        fun getService(): NotificationListener? = service

        /** Whether the user granted notification access (media sessions need it too). */
        fun isEnabled(context: Context): Boolean =
            NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

        fun enable(manager: NotificationManager) {
            // With no connected service, only the manager is set and nothing is replayed. Each
            // replayed notification carries the service's current ranking.
            this.manager = manager
            // The notifications already posted reach the manager too (a playing media session).
            service?.let { s -> s.activeNotifications?.forEach { manager.applyChange(it, true, s.currentRanking) } }
        }

        fun disable() {
            manager = null
        }
    }
}
