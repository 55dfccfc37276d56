/*
 * Extension shortcuts that hand a throwable, or a billing result wrapped in BRException, to
 * ErrorLog.
 */
package dralalio.launcher.util

import app.purchase.ErrorLog
import com.android.billingclient.api.BillingResult

fun Throwable.logError() = ErrorLog.logError(this)

fun Throwable.logException() = ErrorLog.logException(this)

fun BillingResult.reportBillingResult() = ErrorLog.report(BRException(this))
