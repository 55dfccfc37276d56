/*
 * A view holder for one widget picker row; it inflates its own layout and is filled in two steps.
 * A coroutine that loads the preview is attached with setJob, then showPreview sets the texts and
 * images. clearPreview, used when the row is reused, cancels that job and blanks all four views.
 */
package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.purchase.ItemAdapter
import app.purchase.ItemClickListener
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.Job

/** A widget picker row (view type 17): an app's widget preview, label and widget count. */
class WidgetTile(host: AppComponent, clickListener: ItemClickListener, parent: ViewGroup) : ItemAdapter.TileViewHolder(
    host, clickListener, LayoutInflater.from(parent.context).inflate(R.layout.tile_widget_preview_primary, parent, false)
) {
    /**
     * All four views are looked up once, from the layout inflated in the constructor.
     */
    private val previewView: ImageView = itemView.findViewById(R.id.widget_preview_image)
    private val appIconView: ImageView = itemView.findViewById(R.id.icon_image_view)
    private val labelView: TextView = itemView.findViewById(R.id.header_text_view)
    private val countView: TextView = itemView.findViewById(R.id.widget_count_text)
    /**
     * The load currently feeding this row, or null when nothing is loading.
     */
    private var job: Job? = null

    /** The preview's frame, sized by the item. */
    fun iconView(): View = previewView

    /** Drops the shown preview and stops the load still running for it. */
    fun clearPreview() {
        // Cancelling an already finished job is harmless, so this runs unconditionally.
        job?.cancel()
        job = null
        previewView.setImageDrawable(null)
        appIconView.setImageDrawable(null)
        labelView.text = null
        countView.text = null
    }

    /**
     * Only records the job, so that clearPreview can cancel it.
     */
    fun setJob(job: Job) {
        this.job = job
    }

    /**
     * A null preview leaves the preview image empty. The app icon is always required.
     */
    fun showPreview(label: CharSequence, quantityText: CharSequence, preview: Drawable?, icon: Drawable) {
        labelView.text = label
        countView.text = quantityText
        previewView.setImageDrawable(preview)
        appIconView.setImageDrawable(icon)
    }
}
