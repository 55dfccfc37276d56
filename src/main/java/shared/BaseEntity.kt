package shared

/** The stored item type under the name AppManager imports. */
typealias BaseEntity = app.purchase.ItemInfo
