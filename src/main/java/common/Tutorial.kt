package common

/** The widget that the fill-screen dialog explains; its mode 1 fills the screen. */
typealias Tutorial = app.purchase.WidgetEntry
