/*
 * Binds a tile's icon image and header text, and tracks at most one coroutine job per holder, so
 * that a newer job or a directly applied drawable replaces the pending one.
 */
package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconLoader

open class IconViewHolder(
    appComponent: AppComponent,
    clickListener: ItemClickListener,
    itemView: View,
    enableLongClickAction: Boolean = true,
    autoLoadIcon: Boolean = true
) : app.purchase.ItemAdapter.TileViewHolder(appComponent, clickListener, itemView, enableLongClickAction) {
    val iconImageView: android.widget.ImageView

    val headerTextView: android.widget.TextView
    private var pendingJob: kotlinx.coroutines.Job? =
        null

    /**
     * Cancels any earlier job before storing the new one, so only the latest job stays tracked.
     */
    fun setPendingJob(job: kotlinx.coroutines.Job) {
        pendingJob?.cancel()
        pendingJob = job
    }

    /**
     * Drops the job reference without cancelling it, unlike applyIconDrawable.
     */
    fun setIconDrawable(icon: android.graphics.drawable.Drawable) {
        iconImageView.setImageDrawable(icon)
        pendingJob = null
    }

    /**
     * Cancels the tracked job before setting the image; a null icon still clears the view and
     * returns false.
     */
    fun applyIconDrawable(icon: android.graphics.drawable.Drawable?): Boolean {
        pendingJob?.cancel()
        pendingJob = null
        iconImageView.setImageDrawable(icon)
        return icon != null
    }

    override fun toString(): String {
        return "DBTzwh6UfvUofmINboZ7amyu(${headerTextView.text})"
    }

    init {
        iconImageView = itemView.findViewById(R.id.icon_image_view)
        headerTextView = itemView.findViewById(R.id.header_text_view)
        // Skipped when autoLoadIcon is false; it defaults to true.
        if (autoLoadIcon) {
            appComponent.sessions.setViewSize(iconImageView)
        }
    }
}
