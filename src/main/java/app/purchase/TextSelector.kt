/*
 * Maps a purchase to its sku, or to empty text when the sku is null.
 */
package app.purchase

private object TextSelector : (Purchase) -> CharSequence {
    override fun invoke(purchase: Purchase): CharSequence {
        return purchase.sku.orEmpty()
    }
}
