/*
 * Turns a Destination into a list row: bind shows its title, and a tap posts its HomeEvent to the
 * host's event bus. onClick only forwards to onTileClick, so subclasses change tap behaviour
 * there.
 */
package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.IdFactory

/**
 * A row (viewType 9) that opens a place of the launcher when tapped: the home activity gets the
 * matching HomeEvent (settings, the Pro upgrade) through the event bus.
 */
open class Navigation(val host: AppComponent, val destination: Destination) :
    ListItem(host, 9, IdFactory.encodeKindId(destination)) {
    enum class Destination(val titleRes: Int, val event: HomeEvent?) {
        SETTINGS(R.string.nav_settings, HomeEvent.LAUNCH_SETTINGS),
        PRO_UPGRADE(R.string.nav_pro_upgrade, HomeEvent.LAUNCH_PRO_UPGRADE),
        LAUNCH_SETTINGS(R.string.nav_settings, HomeEvent.LAUNCH_SETTINGS),
        /**
         * With a null event, a tap on this entry posts nothing unless a subclass overrides
         * onTileClick.
         */
        SESAME_EDIT_ACTIONS(R.string.nav_edit_actions, null),
    }

    open fun getScrollbarMode(): ItemCategory = category

    /**
     * A holder that is not an IconViewHolder is left unchanged.
     */
    override fun bind(holder: ItemAdapter.TileViewHolder) {
        (holder as? IconViewHolder)?.headerTextView?.setText(destination.titleRes)
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) = onTileClick(holder, view)

    open fun onTileClick(holder: ItemAdapter.TileViewHolder, view: View) {
        destination.event?.let { host.eventBus.postEvent(it) }
    }
}

typealias Destination = Navigation.Destination
