package app.purchase

import android.appwidget.AppWidgetProviderInfo
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Screen with a leading spacer followed by one preview item per provider in widgetProviders, in
 * list order.
 */
internal class SecondaryWidgetPreviewScreen(
    component: AppComponent,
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
        // The list is built on Dispatchers.Default; the rows and scrollbar are set only after
        // withContext returns to the caller's context.
        withContext(Dispatchers.Default) {
            ScrollbarList(appComponent, 30).apply {
                // The spacer is added before the loop, so it is present even when widgetProviders
                // is empty.
                add(SpacerItem(appComponent, appComponent.panelLayout.computeToolbarHeight()))
                widgetProviders.forEach {
                    this@apply.add(WidgetProviderItem(appComponent, this@SecondaryWidgetPreviewScreen, it))
                }
            }
        }.apply {
            // Both come from the same ScrollbarList built above.
            setItems(items)
            updateScrollbar(count)
        }
    }
}
