/*
 * Base type; each subclass decides how finishWithResult answers and closes the activity.
 */
package app.purchase

import android.app.Activity

/** The answer an activity started by a plugin host (Tasker, Locale) gives before it finishes. */
abstract class PluginResult {
    abstract fun finishWithResult(activity: Activity)
}
