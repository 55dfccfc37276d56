/*
 * Callback that is handed an ItemAdapter.TileViewHolder through onResult.
 */
package app.purchase

interface ResultListener {
    fun onResult(holder: ItemAdapter.TileViewHolder)
}
