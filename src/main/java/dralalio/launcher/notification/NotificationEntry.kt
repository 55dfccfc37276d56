package dralalio.launcher.notification

/** A posted notification as the home rows use it. */
typealias NotificationEntry = NotificationInfo
