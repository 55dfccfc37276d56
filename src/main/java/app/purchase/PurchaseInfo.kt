/*
 * Exposes a purchase's fields for error reports; summary() formats them into one line.
 */
package app.purchase

/** What a purchase error reports about the purchase it concerns. */
interface PurchaseInfo {
    fun getPackageName(): String
    fun getProductId(): String
    fun isAutoRenewing(): Boolean
    fun getPurchaseTime(): Long
    fun getPurchaseToken(): String

    /**
     * The purchase token is left out of the text.
     */
    fun summary(): String =
        "package=${getPackageName()}, product=${getProductId()}, autoRenewing=${isAutoRenewing()}, time=${getPurchaseTime()}"
}
