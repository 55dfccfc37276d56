/*
 * Lists the two Pro purchase kinds, PRO_IAP and PRO_SUB.
 */
package app.purchase

enum class ProPurchaseType {
    PRO_IAP,
    PRO_SUB
}
