/*
 * Wraps a purchase failure with its numeric code, details and cause, and builds the message from
 * the code and the cause's message, e.g. code 3 with cause "timeout" gives "Error code 3:
 * timeout". Code 0 marks success, and retryable comes from checking the code against a fixed list.
 */
package dralalio.launcher.util

import app.purchase.PermissionUtils
import app.purchase.PurchaseInfo

class PVException(
    val code: Int,
    val details: PurchaseInfo,
    source: Throwable?
) : Exception(
    messageFor(code, source),
    source
) {
    val retryable = PermissionUtils.containsCode(
        arrayOf(7, 4, 2, 3, 9, 10),
        code
    )
    val success = code == 0

    /** Code 5: the purchase server refused the session, so signing in again may help. */
    fun isAuthError() = code == 5

    companion object {
        private fun messageFor(code: Int, source: Throwable?): String = buildString {
            append("Error code ").append(code)
            append(source?.message?.let { ": $it" } ?: "No message attached.")
        }
    }
}
