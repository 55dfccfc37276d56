/*
 * Stores entitlement bits as one Long preference. isEntitled is true only when every bit of flag
 * is set: stored 3 with flag 2 gives true, and stored 1 with flag 2 gives false.
 */
package app.purchase

import androidx.core.content.edit

private const val KEY_ENTITLEMENTS = "dralalio.launcher.key.ENTITLEMENTS"

/**
 * Feature flags kept beside the purchase state, as bits of one preference: 1 lets the calendar
 * promotion and tip show, 2 is set once calendar onboarding granted access.
 */
fun PurchaseModel.isEntitled(flag: Long): Boolean = preferences.getLong(KEY_ENTITLEMENTS, 0L) and flag == flag

/**
 * Bits are only ever added here, never cleared.
 */
fun PurchaseModel.markEntitled(flag: Long) {
    preferences.edit { putLong(KEY_ENTITLEMENTS, preferences.getLong(KEY_ENTITLEMENTS, 0L) or flag) }
}
