/*
 * Wraps a possibly null BillingResult as an exception whose message describes the result, and
 * flags whether retrying may help.
 */
package dralalio.launcher.util

import com.android.billingclient.api.BillingResult

class BRException(private val billingResult: BillingResult?) :
    Exception(billingResult?.let { MiscUtils.describeBillingResult(it) } ?: "result is null") {

    // A null result gives a null code, so it falls to false.
    val isRecoverable get() = when (billingResult?.responseCode) {
        // billing response codes ERROR and SERVICE_UNAVAILABLE
        6,
        2 -> true
        else -> false
    }
}
