package app.purchase

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import dralalio.launcher.R
import dralalio.launcher.core.CoreComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.scrollbar.ScrollbarList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Screen with a leading spacer followed by one preview item per provider in widgetProviders, in
 * list order.
 */
internal class SecondaryWidgetPreviewScreen(
    component: CoreComponent,
    private val widgetProviders: List<AppWidgetProviderInfo>
) : Screen(
    component,
    ScreenType.WIDGET_PREVIEW_SECONDARY,
    arrayOf()
) {

    /**
     * Resolved once at construction, so getTitle always returns this same text.
     */
    private val title = resources.getText(component.widget.titleRes)
    val minHeight = component.context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_min_height)
    val maxHeight = component.context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_max_height)

    override fun getTitle() = title

    // Builds a spacer followed by one item per widget provider, then applies the result to this screen.
    override suspend fun updateHSIListAndScrollbarAsync() {
        // The list is built on Dispatchers.Default; hsi and scrollbar are assigned only after
        // withContext returns to the caller's context.
        withContext(Dispatchers.Default) {
            Scrollbar(this@SecondaryWidgetPreviewScreen.context, 30).apply {
                // The spacer is added before the loop, so it is present even when widgetProviders
                // is empty.
                add(SpacerItem(this@SecondaryWidgetPreviewScreen.context, this@SecondaryWidgetPreviewScreen.context.launcher.context))
                widgetProviders.forEach {
                    this@apply.add(WidgetItem(this@SecondaryWidgetPreviewScreen.context, this@SecondaryWidgetPreviewScreen, it))
                }
            }
        }.apply {
            // Both fields come from the same Scrollbar built above.
            hsi = panel
            scrollbar = view
        }
    }
}

// The names this file builds the rows and hands them to the screen by.
private fun Scrollbar(context: Context, capacity: Int) = ScrollbarList(LauncherApplication[context], capacity)
private val Context.launcher get() = LauncherApplication[this]
private fun SpacerItem(context: Context, launcherContext: Context) =
    SpacerItem(LauncherApplication[context], LauncherApplication[launcherContext].panelLayout.computeToolbarHeight())
private fun WidgetItem(context: Context, screen: SecondaryWidgetPreviewScreen, info: AppWidgetProviderInfo) =
    WidgetProviderItem(LauncherApplication[context], screen, info)
private val ScrollbarList.panel get() = items
private val ScrollbarList.view get() = count
private var Screen.hsi: List<ListItem>
    get() = getItems()
    set(value) = setItems(value)
private var Screen.scrollbar: Int
    get() = getItems().size
    set(value) = updateScrollbar(value)
