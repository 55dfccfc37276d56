package app.purchase

import dralalio.launcher.savesystem.sql.FeedItemKey

/**
 * One row of the Feed table: feed id and type, the item key at itemIndex, without range checks.
 */
class ItemSlot constructor(
    val id: Int,
    val type: Int,
    val itemKey: FeedItemKey?,
    val itemIndex: Int
)
