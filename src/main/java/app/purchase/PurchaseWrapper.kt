package app.purchase

import com.android.billingclient.api.Purchase

/**
 * Adapts Purchase to PurchaseInfo; each getter reads straight from the wrapped purchase, with no
 * caching or conversion.
 */
class PurchaseWrapper(
    private val purchase: Purchase,
) : PurchaseInfo {
    override fun getPackageName(): String {
        return purchase.grkMu31QlJPDZ4o7m()
    }

    override fun getProductId(): String {
        return purchase.JDrN6eu7kYqj9mgBUqSfBQP518vKo()
    }

    override fun isAutoRenewing(): Boolean {
        return purchase.k6Dc5QTJzQMNu()
    }

    override fun getPurchaseTime(): Long {
        return purchase.vwCXxGZOMrO()
    }

    override fun getPurchaseToken(): String {
        return purchase.ycoZf4RFeLNlTZsbKU()
    }
}
