/*
 * Item actions the home activity runs: toggling an item's selection and sending the home task
 * back.
 */
package dralalio.launcher.util

import android.app.Activity
import app.purchase.BaseEntity
import dralalio.launcher.core.AppComponent

/** Actions on items that the home activity runs for the bus. */
object LauncherActions {
    /** Flips the item's selected state. */
    fun toggle(host: AppComponent, activity: Activity, item: BaseEntity) {
        item.isSelected = !item.isSelected
    }

    /** Leaves the home screen for the task behind it. */
    fun leaveActivity(activity: Activity) {
        // true moves the task back even when this activity is not its root.
        activity.moveTaskToBack(true)
    }
}
