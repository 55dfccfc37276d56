/*
 * Holds the view lookups of a notification card. The expanded holder adds its extra views to those
 * of the collapsed one.
 */
package dralalio.launcher.notification

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import dralalio.launcher.R

/** The views a notification card binds (layout actions_tile_notification). */
object NotificationAdapter {
    /** The collapsed card: app name, time, title and text. */
    open class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = view
        /**
         * Each id must exist in the inflated layout, because a null from findViewById fails at
         * construction when assigned to these non-null properties.
         */
        val labelView: TextView = view.findViewById(R.id.app_name_text)
        val timeSeparator: View = view.findViewById(R.id.time_divider)
        val timeView: TextView = view.findViewById(R.id.time)
        val titleView: TextView = view.findViewById(R.id.header_text_view)
        val textView: AppCompatTextView = view.findViewById(R.id.content_text_view)
    }

    /** The expanded card adds the icons, the big picture and the action chips. */
    class ExpandedHolder(view: View) : HeaderHolder(view) {
        /**
         * The expanded layout must also contain these four views, which are found the same way.
         */
        val smallIconView: ImageView = view.findViewById(R.id.small_image_view)
        val largeIconView: ImageView = view.findViewById(R.id.icon_image_view)
        val pictureView: ImageView = view.findViewById(R.id.big_picture)
        val chipGroup: ChipGroup = view.findViewById(R.id.chip_group)
    }
}
