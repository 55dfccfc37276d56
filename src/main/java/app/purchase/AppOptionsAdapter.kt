package app.purchase

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/**
 * The actions listed under an item's details: open it (first list) or uninstall its app (second
 * list). Each closes the dialog.
 */
internal class AppOptionsAdapter(
    private val launcher: AppComponent,
    private val dialog: DetailsDialog,
    private val args: AnchoredDialog,
    private val secondary: Boolean,
) : RecyclerView.Adapter<AppOptionsAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = if (args.item is ItemInfo) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        return Holder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = args.item as ItemInfo
        holder.text.setText(if (secondary) R.string.details_uninstall else R.string.details_open)
        holder.text.setOnClickListener { view ->
            if (secondary) {
                view.context.startActivity(Intent(Intent.ACTION_DELETE,
                    Uri.fromParts("package", item.getRepository().packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                item.open(launcher, view)
            }
            dialog.close()
        }
    }
}
