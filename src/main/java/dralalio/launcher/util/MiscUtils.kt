package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.StrictMode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import app.purchase.ErrorLog
import app.purchase.ItemInfo
import app.purchase.ItemOp
import java.util.ArrayList
import java.util.Calendar

@Suppress("TooManyFunctions")
object MiscUtils {

    /**
     * Entries that are not ItemOp are skipped, and the rest keep their input order. An empty list
     * gives an empty ArrayList.
     */
    fun collectComponentNames(list: List<ItemInfo>): ArrayList<String> = list.mapNotNull {
        (it as? ItemOp)?.let { op -> op.preferences.toComponentName().flattenToShortString() }
    }.toCollection(ArrayList())

    /**
     * Applies VM policy detections for common resource leaks.
     *
     * Some detections are enabled only when the matching [FeatureFlags]
     * value is set.
     *
     * @param builder The VmPolicy.Builder to configure
     * @return The configured builder for chaining
     */
    fun applyStrictVmPolicy(builder: StrictMode.VmPolicy.Builder): StrictMode.VmPolicy.Builder {
        // VM Policy - resource leak detection
        // Always detect these common leaks
        builder
            .detectLeakedSqlLiteObjects() // L: Detects leaked SQLiteCursor/SQLiteStatement
            .detectActivityLeaks() // A: Detects leaked Activity context
            .detectLeakedClosableObjects() // C: Detects leaked FileInputStream, etc.
            .detectLeakedRegistrationObjects() // R: Detects BroadcastReceiver/Service leaks
            .detectFileUriExposure() // U: Detects file:// URIs exposed via Intents

        // Each extra detection is added only when its flag is set. The builder is changed in
        // place, and the same instance is returned.
        if (FeatureFlags.detectCleartextNetwork) {
            builder.detectCleartextNetwork()
        }
        if (FeatureFlags.detectContentUriWithoutPermission) {
            builder.detectContentUriWithoutPermission()
        }
        if (FeatureFlags.detectCredentialProtectedWhileLocked) {
            builder.detectCredentialProtectedWhileLocked()
        }

        return builder
    }

    /**
     * The first non-null field in this order wins. The first address line is used only when all
     * six fields are null.
     */
    fun describeAddress(address: Address): String? {
        return address.locality
            ?: address.subLocality
            ?: address.featureName
            ?: address.thoroughfare
            ?: address.subAdminArea
            ?: address.adminArea
            ?: firstAddressLine(address)
    }

    /**
     * Returns the first address line of [address].
     */
    fun firstAddressLine(address: Address): String? {
        return address.getAddressLine(0)
    }

    /**
     * Describes a billing result with response code and debug message.
     *
     * @param result The BillingResult to describe
     * @return A formatted string describing the result
     */
    fun describeBillingResult(result: BillingResult): String {
        // A null debug message prints as "no message provided".
        return "Billing code ${result.responseCode}: ${result.debugMessage ?: "no message provided"}"
    }

    /**
     * Adds the standard task flags to an intent.
     *
     * @param intent The intent to modify
     * @param taskOnHome If true, also adds [Intent.FLAG_ACTIVITY_TASK_ON_HOME]
     * @return The same intent with the flags applied
     */
    fun applyTaskFlags(intent: Intent, taskOnHome: Boolean = true): Intent {
        // apply changes the caller's intent and returns that same instance, not a copy.
        return intent.apply {
            // NEW_TASK: required for non-Activity context launch
            // CLEAR_TASK: clears any existing task before the activity starts
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (taskOnHome) {
                addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME)
            }
        }
    }

    /**
     * Clears the time-of-day components from a Calendar.
     *
     * Zeroes out HOUR_OF_DAY, MINUTE, SECOND, and MILLISECOND,
     * effectively setting the time to midnight (00:00:00.000).
     *
     * @param calendar The calendar instance to clear
     */
    fun clearTimeOfDay(calendar: Calendar) {
        // Only the time fields change and the date stays the same. Midnight is taken in the
        // calendar's own time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    /**
     * Converts a Calendar to its Julian Day Number (JDN).
     *
     * @param calendar The calendar to convert
     * @return The Julian Day Number as an integer
     */
    fun toJulianDay(calendar: Calendar): Int {
        val a = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        val y = calendar.get(Calendar.MONTH) + 1
        val m = calendar.get(Calendar.DAY_OF_MONTH)
        // Integer division truncates toward zero. January gives (1 - 14) / 12 = -1 and March gives
        // (3 - 14) / 12 = 0, so d is -1 only for January and February.
        val d = (y - 14) / 12
        // Example: 2000-01-01 gives 2483334 + 336 - 51 + 1 - 32075 = 2451545.
        return (1461 * (a + 4800 + d)) / 4 + (367 * (y - 2 - 12 * d)) / 12 - (3 * ((a + 4900 + d) / 100)) / 4 + m - 32075
    }

    /**
     * Returns true if [FeatureFlags.supportsWidgetReconfigure] is set and
     * [info] has the hide-from-picker widget feature.
     */
    fun supportsReconfigure(info: AppWidgetProviderInfo): Boolean {
        // The mask test is true only when the hide-from-picker bit is set in widgetFeatures. Other
        // feature bits do not affect it.
        return FeatureFlags.supportsWidgetReconfigure &&
            (info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) ==
            AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER
    }

    /**
     * Passes [e] and an optional [tag] to [ErrorLog.logThrowable].
     */
    fun logThrowable(e: Throwable, tag: String? = null) {
        ErrorLog.logThrowable(e, tag)
    }

    /**
     * Reports [e] with an optional [tag] through [ErrorLog].
     */
    fun reportError(e: Throwable, context: Context, tag: String? = null) {
        ErrorLog.report(context, e, tag)
    }

    fun purchaseToString(purchase: Purchase): String {
        // Only the token shortened by truncate(10) goes into the text; the other fields are
        // included as they are.
        return "Purchase(purchaseToken='${purchase.purchaseToken.truncate(10)}', " +
               "sku='${purchase.sku}', purchaseTime=${purchase.purchaseTime}, orderId='${purchase.orderId}', " +
               "isAcknowledged='${purchase.isAcknowledged}', isAutoRenewing='${purchase.isAutoRenewing}', " +
               "purchaseState='${purchase.purchaseState}'"
    }
}
