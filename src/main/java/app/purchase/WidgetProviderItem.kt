/*
 * A widget picker tile for one AppWidgetProviderInfo. It shows the label at once, loads the
 * preview off the main thread and adds the widget when tapped.
 */
package app.purchase

import android.appwidget.AppWidgetProviderInfo
import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One widget of an app in the widget picker's second level: its label and preview; a tap adds it
 * to home.
 */
internal class WidgetProviderItem(
    component: AppComponent,
    private val screen: SecondaryWidgetPreviewScreen,
    private val info: AppWidgetProviderInfo,
) : ListItem(component, 16) {

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        val tile = holder as TextIconItem
        val context = component.context
        // A null label falls back to the provider's class name.
        val label = info.loadLabel(context.packageManager) ?: info.provider.className
        // The component's scope runs on the main thread, so the tile is bound there after the load
        // finishes.
        component.launch {
            val preview: Drawable? = withContext(Dispatchers.IO) {
                try {
                    // When no preview image exists, the provider's icon is used instead. Any
                    // exception during loading leaves the tile without a loaded image.
                    info.loadPreviewImage(context, 0) ?: info.loadIcon(context, 0)
                } catch (e: Exception) {
                    null
                }
            }
            // The built-in widgets drawable is the last fallback, so the tile always gets an icon.
            tile.bindTextAndIcon(label, preview ?: context.getDrawable(dralalio.launcher.R.drawable.ic_outline_widgets_24px)!!)
        }
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        // Passes the provider on to the component's widget handler.
        component.widget.showWidget(info)
    }
}
