/*
 * Lets a list row report, through a timer, whether its time-dependent text changed at a given
 * moment, so that it can be rebound.
 */
package dralalio.launcher.notification

/** A list row whose text follows the time (a notification's age); its timer says when to rebind. */
interface NotificationItem {
    fun getTimer(): Timer

    fun interface Timer {
        /** Returns true when the row's text changed at [mills]. */
        fun tick(mills: Long): Boolean
    }
}
