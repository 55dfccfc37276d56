/*
 * A navigation tile for the edit-actions destination. A tap launches the intent it was given, and
 * the tile uses the default scrollbar category.
 */
package app.purchase

import android.content.Intent
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.IndexUtils

class EditIntentTile(
        host: AppComponent,
        private val intent: Intent
) : Navigation(host, Navigation.Destination.SESAME_EDIT_ACTIONS) {

    override fun getScrollbarMode(): ItemCategory = ItemCategory.defaultCategory()

    override fun onTileClick(holder: ItemAdapter.TileViewHolder, view: View) {
        // The holder and the view are not used.
        IndexUtils.launch(host.context, intent, null, null)
    }
}
