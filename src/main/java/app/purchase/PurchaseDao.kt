/*
 * Declares the Purchase table's reads and writes; most updates pick rows by purchase token and one
 * picks them by sku. getAll answers synchronously, and PurchaseModel calls it on Dispatchers.IO.
 */
package app.purchase

import androidx.lifecycle.LiveData

/**
 * The Purchase table, one row per purchase token.
 */
abstract class PurchaseDao {
    abstract fun insertAll(purchases: List<Purchase>)

    abstract fun updateJwtByToken(purchaseToken: String?, jwt: String?)

    /**
     * Takes neither a token nor a sku.
     */
    abstract fun updateJwtAndFlags(jwt: String?, flags: Int)

    abstract fun updateJwtBySku(sku: String?, jwt: String?)

    abstract fun updateSkuByToken(purchaseToken: String?, sku: String?)

    abstract fun updateOrderId(purchaseToken: String?, orderId: String?)

    abstract fun updatePurchaseTime(purchaseToken: String?, purchaseTime: Long)

    abstract fun updateFlagsByToken(purchaseToken: String?, flags: Int)

    abstract fun getAllLiveData(): LiveData<List<Purchase>>

    abstract fun getAll(): List<Purchase>
}
