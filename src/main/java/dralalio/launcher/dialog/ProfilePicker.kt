/*
 * Shows a list of profiles over the activity of the requesting automation app and passes the
 * chosen entry to the events manager; nothing is shown when no such activity is open.
 */
package dralalio.launcher.dialog

import android.app.AlertDialog
import app.purchase.ContextualProfile
import app.purchase.LocalePluginResult
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/** Asks which profile an automation app's request is about. */
object ProfilePicker {
    sealed class Entry

    /** An existing profile, named by its first apps. */
    class CountedItem(val names: String, val profile: ContextualProfile) : Entry()

    /** A new profile. */
    object Empty : Entry()

    /** Shown over the requesting activity; cancelling answers the automation app with no profile. */
    class ProfileDialog(app: AppComponent, enabling: Boolean, items: List<Entry>) {
        init {
            val manager = app.events
            val activity = manager.pluginActivity
            if (activity != null) {
                // Existing profiles show their app names, and every other entry shows the
                // new-profile label.
                val labels = items.map { if (it is CountedItem) it.names else activity.getString(R.string.profile_new) }
                AlertDialog.Builder(activity)
                    .setTitle(R.string.profile_pick_title)
                    .setItems(labels.toTypedArray()) { _, which -> manager.onProfilePicked(items[which], enabling) }
                    .setOnCancelListener {
                        // Cancelling first sends an empty result and then calls finish on the
                        // manager.
                        manager.handle(LocalePluginResult())
                        manager.finish()
                    }
                    .show()
            }
        }
    }
}
