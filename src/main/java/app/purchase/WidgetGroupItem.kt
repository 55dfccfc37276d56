/*
 * Builds one launcher list tile for all widget providers of an app, ordered by area with the
 * largest first. That largest provider sets the tile's height and its preview. bind sizes the tile
 * at once, then starts a coroutine that loads the label, count text, preview and app icon on the
 * IO dispatcher. The results reach the holder only if the job is still active and the holder is
 * still reachable. A click shows a lone widget directly or opens a picker screen listing every
 * provider.
 */
package app.purchase

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.scrollbar.WidgetCategory
import dralalio.launcher.util.ViewUtils
import dralalio.launcher.util.logError
import dralalio.launcher.widget.WidgetTile
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WidgetGroupItem(
    component: AppComponent,
    private val screen: PrimaryWidgetPreview,
    private val appInfo: ApplicationInfo,
    widgets: List<AppWidgetProviderInfo>,
) : ListItem(component, 17) {
    private val label = appInfo.loadLabel(screen.packageManager)
    /**
     * The normalized app label keys the scrollbar category for this tile.
     */
    val widgetKey = screen.getNormalizer().normalize(label)
    override val category: ItemCategory = WidgetCategory(widgetKey)
    private val widgets = widgets.sortedWith(WidgetAreaComparator)
    /**
     * first() throws on an empty list, so the group must hold at least one provider.
     */
    private val providerInfo = this.widgets.first()

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        require(holder is WidgetTile)
        val layout = holder.iconView()
        val scale = appComponent.panelLayout.density
        val heightPx = providerInfo.minHeight * scale
        // Width is floored at one pixel so the aspect ratio below never divides by zero.
        val widthPx = (providerInfo.minWidth * scale).coerceAtLeast(1f)
        val min = screen.minHeight
        // Quarter of the pixel height, scaled up by height/width for tall widgets only. For
        // example, 100x50 dp at density 2 gives 200*0.25*2 = 100 px before clamping.
        val height = (heightPx * 0.25 * (heightPx / widthPx).coerceAtLeast(1f)).toInt()
        val max = screen.maxHeight
        // A reversed range fails here with both bounds named, rather than inside coerceIn.
        if (max < min) throw ArithmeticException("max ($max) < min ($min)")
        ViewUtils.setViewHeight(layout, height.coerceIn(min, max))
        // The coroutine holds the holder only weakly, and the old preview is cleared so a reused
        // tile shows nothing stale while loading.
        val holderRef = WeakReference(holder)
        holder.clearPreview()
        holder.setJob(appComponent.launch {
            val previewData = withContext(Dispatchers.IO) {
                val quantityText = context.resources.getQuantityString(
                    R.plurals.widgets_amount, widgets.size, widgets.size
                )
                val preview: Drawable? = try {
                    // Falls back to the provider icon when there is no preview image. A failed
                    // load is logged and leaves the preview null.
                    providerInfo.loadPreviewImage(context, 0) ?: providerInfo.loadIcon(context, 0)
                } catch (e: Exception) {
                    e.logError()
                    null
                }
                PreviewData(label, quantityText, preview, appInfo.loadIcon(screen.packageManager))
            }
            if (isActive) holderRef.get()?.showPreview(previewData.label, previewData.quantityText, previewData.preview, previewData.icon)
        })
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        if (widgets.size == 1) {
            appComponent.widget.showWidget(providerInfo)
        } else {
            appComponent.backHandler.navigateTo(WidgetPickerScreen(appComponent, widgets))
        }
    }

    private class PreviewData(val label: CharSequence, val quantityText: CharSequence, val preview: Drawable?, val icon: Drawable)

    private object WidgetAreaComparator: Comparator<AppWidgetProviderInfo> {
        override fun compare(o1: AppWidgetProviderInfo, o2: AppWidgetProviderInfo): Int {
            // Compares by area, minWidth times minHeight, in descending order.
            return (o2.minWidth * o2.minHeight) - (o1.minWidth * o1.minHeight) // larger should be first
        }
    }
}

internal typealias WidgetItem = WidgetGroupItem
private typealias WidgetPickerScreen = SecondaryWidgetPreviewScreen

/**
 * Returns the same normalized label key as the widgetKey property.
 */
internal fun WidgetGroupItem.getWidgetKey() = widgetKey

// The names this file reaches the component and the picker screen by.
private val ListItem.appComponent get() = component
private val ListItem.context get() = component.context
private val PrimaryWidgetPreview.packageManager get() = getPackageManager()
