package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory

class AppItemView(
    component: AppComponent,
    row: ItemInfo,
    category: ItemCategory,
) : ListItem(component, 0, row, category = category) {

    override fun onBind(holder: TileAdapter.TileViewHolder, rootView: View) {
        // Runs on every bind, so preferences always follow the item's current isVisible() result.
        component.preferences.setVisible(isVisible())
        val backHandler = component.backHandler
        backHandler.repository
    }
}
