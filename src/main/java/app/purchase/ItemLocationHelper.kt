/*
 * Picks a category string for an entry from the current screen state read through the component's
 * back handler. Only the home screen looks at the entry itself, refining by its runtime type and
 * widget type, while other states map to fixed labels.
 */
package app.purchase

import dralalio.launcher.core.AppComponent

object ItemLocationHelper {
    fun resolveCategory(component: AppComponent, entry: Any): String {
        val preference = component.backHandler.getScreenState()
        val category = when (preference) {
            // On the home screen the category depends on the kind of entry
            ScreenType.HOME -> {
                // These returns exit resolveCategory directly, bypassing the category variable.
                if (entry is Tip) return "home_tutorial"
                // Example: an HsiItem of type CLOCK on the home screen gives home_clock.
                if (entry is HsiItem) {
                    return when (entry.type) {
                        WidgetType.PINNED -> "home_favorite"
                        WidgetType.MOST_USED -> "home_prediction"
                        WidgetType.MUSIC, WidgetType.MUSIC_PLAYER -> "home_media"
                        WidgetType.CLOCK -> "home_clock"
                        WidgetType.CONTEXTUAL -> "home_warning"
                        else -> "home_misc"
                    }
                }
                "home_misc"
            }
            ScreenType.ALL -> "all"
            ScreenType.CONTEXTUAL_APP_SELECTION -> "blacklist"
            ScreenType.SEARCH -> "search"
            else -> "unknown"
        }
        return category
    }
}
