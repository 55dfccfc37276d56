package app.purchase

/**
 * One row of the Purchase table, keyed by purchase_token.
 */
data class Purchase(
    val purchaseToken: String?,
    val sku: String?,
    val purchaseTime: Long,
    val orderId: String?,
    val jwt: String?,
    val flags: Int
)
