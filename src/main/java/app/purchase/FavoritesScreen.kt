/*
 * Lets the user pick and order home-screen apps, starting from the current favourites. When the
 * screen closes, the picks are stored with descending orders: three picks get 3, 2 and 1.
 */
package app.purchase

import dralalio.launcher.core.AppComponent

/** Picks and orders the apps on the home screen (the FAVORITES tip opens it). */
class FavoritesScreen(appComponent: AppComponent, parent: Screen?) :
    SelectItemInfoScreen(appComponent, ScreenType.FAVORITES, appComponent.stateTracker.getFavorites(), true) {
    override fun applyItems(items: List<ItemInfo>) {
        // The first picked app gets the highest order, so the home list keeps the picked order.
        items.forEachIndexed { i, item -> item.setPrimaryOrder(items.size - i) }
        appComponent.stateTracker.setFavorites(items)
    }

    /** Leaving the screen keeps the picked apps in their order; the favourites tip is asked again. */
    override fun onClose() {
        super.onClose()
        // Runs after super.onClose, so the base class has finished closing before the picks are
        // stored.
        applyItems(selectedItems)
        appComponent.themes.notifyTipChanged(TipType.FAVORITES)
    }
}
