package app.purchase

import dralalio.launcher.core.AppComponent

object ItemLocationHelper {
    fun resolveCategory(component: AppComponent, entry: HomeEntry): String {
        val preference = component.backHandler.preferences
        // Outside Home the entry is ignored: only the preference decides, and unlisted preferences
        // give "unknown".
        val category = when (preference) {
            // On the home screen the category depends on the kind of entry
            Preference.Home -> {
                // Tip is checked before WidgetLifecycle, so an entry matching both maps to
                // home_tutorial.
                if (entry is Tip) return "home_tutorial"
                if (entry is WidgetLifecycle) {
                    return when (entry.widgetType) {
                        WidgetType.MyLocation -> "home_favorite"
                        WidgetType.ProviderPrediction -> "home_prediction"
                        WidgetType.Emotion, WidgetType.WeatherEmotion -> "home_media"
                        WidgetType.WhatTime -> "home_clock"
                        WidgetType.Coronavirus, WidgetType.AirSign -> "home_warning"
                        else -> "home_misc"
                    }
                }
                "home_misc"
            }
            Preference.ALL -> "all"
            Preference.BlackList -> "blacklist"
            Preference.SearchVisible -> "search"
            else -> "unknown"
        }
        return category
    }
}
