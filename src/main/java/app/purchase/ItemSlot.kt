package app.purchase

import dralalio.launcher.savesystem.sql.FeedItemKey

/**
 * Holds the position x, y and the span for the item with this key, without range checks.
 */
class ItemSlot constructor(
    val x: Int,
    val y: Int,
    val key: FeedItemKey,
    val span: Int
)
