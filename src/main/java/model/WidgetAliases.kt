package model

/** The widget item and its Widget table row under the names SaveStore imports. */
typealias WidgetEntry = app.purchase.WidgetEntry

typealias WidgetPreferences = app.purchase.IconEntry
