/*
 * Tap and long-press callbacks for tiles; both default to no-ops, so implementers override only
 * the one they need.
 */
package app.purchase

import android.view.View

interface ItemClickListener {
    fun onItemClick(holder: ItemAdapter.TileViewHolder, view: View) {
    }

    fun onItemLongClick(holder: ItemAdapter.TileViewHolder, view: View) {
    }
}

typealias TileCallbacks = ItemClickListener
