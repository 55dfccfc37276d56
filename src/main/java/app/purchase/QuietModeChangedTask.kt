/*
 * Writes a user profile's quiet-mode state into every stored app record under that profile.
 * Building the task starts the work at once: records are updated and reinserted on the IO
 * dispatcher, and the collected changes are flushed once the coroutine resumes.
 */
package app.purchase

import android.os.UserHandle
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.AppRecordBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuietModeChangedTask(
        private val launcher: AppComponent,
        private val userHandle: UserHandle
) {

    init {
        // Rebuild the profile's records in the background, then apply the collected changes
        launcher.launch {
            val tracker = withContext(Dispatchers.IO) {
                runTasks()
            }
            tracker.flush()
        }
    }

    fun runTasks(): ChangeTracker {
        val tracker = ChangeTracker(launcher)

        val builder = AppRecordBuilder(
                launcher
        )
        val quiet = launcher.userProfiles.isQuietModeEnabled(userHandle)

        val db = launcher.database
        val table = db.appTable
        // Records are looked up by the profile's serial number, not by the handle itself.
        val parent = launcher.userProfiles.getSerialNumber(userHandle)

        table.getByParent(parent).forEach { item ->
            val slot = launcher.saveStore.getSlot(item.slot)

            builder.setQuiet(item, quiet)

            ErrorLogger.silently {
                table.insert(item)
            }

            // Records whose slot is not found are still saved but add no change to flush.
            if (slot != null) {
                tracker.addChange(ChangeTracker.AddChange(slot, item), false)
            }
        }

        return tracker
    }
}
