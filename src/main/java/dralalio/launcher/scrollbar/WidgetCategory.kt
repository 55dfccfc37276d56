package dralalio.launcher.scrollbar

/** The scrollbar section of a widget picker row: the app's normalized label. */
class WidgetCategory(key: String) : ItemCategory(key)
