package app.purchase

/** Switches over the pages of the launcher (EnumSwitchMap numbers them). */
class PageNavigator {
    /** The pages: settings, hidden apps, favourites picker, stream, Pro upgrade, extras, media, Sesame actions. */
    enum class Page { SETTINGS, HIDDEN_APPS, SELECT_FAVORITES, STREAM, PRO_UPGRADE, EXTRA, MEDIA_EDIT, SESAME_EDIT_ACTIONS }
}
