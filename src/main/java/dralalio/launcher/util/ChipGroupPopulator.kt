/*
 * View helpers: a view's on-screen rectangle, and resizing a group's children to a given count.
 */
package dralalio.launcher.util

import android.graphics.Rect
import android.view.View

object ChipGroupPopulator {
    /** Where [view] is on the screen. */
    fun getViewBounds(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    /** Adds views made by [factory] or removes the last ones until [group] has [count] children. */
    fun populate(group: android.view.ViewGroup, count: Int, factory: () -> View) {
        // Example: 5 children and a count of 3 removes index 4, then index 3. A count of 0 empties
        // the group.
        while (group.childCount > count) group.removeViewAt(group.childCount - 1)
        while (group.childCount < count) group.addView(factory())
    }
}
