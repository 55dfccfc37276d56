package app.purchase

/**
 * Receives the tile holder the result belongs to.
 */
interface ResultListener : Listener {
    fun onResult(holder: TileAdapter.TileViewHolder)
}
