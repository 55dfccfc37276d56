/*
 * Lists the actions for an item shown in DetailsDialog, as one of two adapters told apart by
 * secondary. The first list offers "open", plus "change icon" as a second row when iconChange
 * holds. The second list offers only "uninstall". Every row's click runs its action and then
 * closes the dialog.
 */
package app.purchase

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.AppFilterIconProvider

/**
 * The actions listed under an item's details: open it or change its icon (first list) or uninstall
 * its app (second list). Each closes the dialog.
 */
internal class AppOptionsAdapter(
    private val launcher: AppComponent,
    private val dialog: DetailsDialog,
    private val args: AnchoredDialog,
    private val secondary: Boolean,
) : RecyclerView.Adapter<AppOptionsAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** While an icon pack is chosen, an app's first list also offers the icon change (second row). */
    private val iconChange = !secondary && args.item is ItemOp && launcher.sessions.getIconPack() is AppFilterIconProvider

    /**
     * Items that are not ItemInfo get no rows. The secondary list always has one row, because
     * iconChange requires !secondary.
     */
    override fun getItemCount() = if (args.item is ItemInfo) (if (iconChange) 2 else 1) else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 16 dp of padding on every side, in pixels for this screen.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        return Holder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // This cast holds, because getItemCount returns 0 unless the item is an ItemInfo.
        val item = args.item as ItemInfo
        holder.text.setText(if (secondary) R.string.details_uninstall else if (position == 1) R.string.details_change_icon else R.string.details_open)
        holder.text.setOnClickListener { view ->
            if (secondary) {
                // ACTION_DELETE with a "package" URI asks the system to uninstall that package.
                // NEW_TASK lets the start work from a non-activity context.
                view.context.startActivity(Intent(Intent.ACTION_DELETE,
                    Uri.fromParts("package", item.getRepository().packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else if (position == 1) {
                // Position 1 exists only when iconChange holds.
                launcher.eventBus.postEvent(HomeEvent.OPEN_CUSTOM_ICON_DIALOG, item)
            } else {
                item.open(launcher, view)
            }
            // Runs after whichever action ran, so the dialog always closes on a click.
            dialog.close()
        }
    }
}
