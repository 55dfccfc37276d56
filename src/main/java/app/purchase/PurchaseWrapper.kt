/*
 * Adapts a billing-library Purchase to PurchaseInfo; each getter reads the wrapped purchase
 * directly, with nothing cached or converted.
 */
package app.purchase

import com.android.billingclient.api.Purchase

class PurchaseWrapper(
    private val purchase: Purchase,
) : PurchaseInfo {
    override fun getPackageName(): String {
        return purchase.packageName
    }

    override fun getProductId(): String {
        // The product id comes from the purchase's sku property.
        return purchase.sku
    }

    override fun isAutoRenewing(): Boolean {
        return purchase.isAutoRenewing
    }

    override fun getPurchaseTime(): Long {
        return purchase.purchaseTime
    }

    override fun getPurchaseToken(): String {
        return purchase.purchaseToken
    }
}
