package app.purchase

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

open class BadgedTile
(host: AppComponent,
 callbacks: TileCallbacks,
 group: ViewGroup)
    : IconViewHolder(host, callbacks, LayoutInflater.from(group.context).inflate(R.layout.tile_badged, group, false)) {

    // Looked up in the tile_badged layout, inflated with group for layout params but not attached.
    val badgeView: ImageView = itemView.findViewById(R.id.badge)

    init {
        // A tap on the badge reaches the item with the badge as its view.
        callbacks.onItemClick(this, badgeView)
    }
}
