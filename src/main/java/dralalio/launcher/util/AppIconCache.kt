/*
 * Keeps a locale tag and a version time in the launcher's shared preferences. prepare seeds both
 * values, needsRebuild and invalidate move the version forward, and getCacheVersion reads it for
 * comparison.
 */
package dralalio.launcher.util

import dralalio.launcher.core.Launcher
import java.util.Locale

/**
 * Tracks what the stored app labels and icons were built with: the locale and a version time.
 * A stored App row older than the version is rebuilt by CheckAppsChangedTask.
 */
class AppIconCache(private val launcher: Launcher) {

    /** True when the labels were built under another locale than the current one. */
    fun needsRebuild(): Boolean {
        val locale = Locale.getDefault().toLanguageTag()
        // A missing locale counts as different, so the first call without prepare also returns
        // true.
        if (launcher.sharedPreferences.getString(KEY_LOCALE, null) == locale) return false
        launcher.sharedPreferences.edit()
            .putString(KEY_LOCALE, locale)
            .putLong(KEY_VERSION, System.currentTimeMillis())
            .apply()
        // The new locale is already stored, so a second call under the same locale returns false.
        // The check records the change as well as reporting it.
        return true
    }

    companion object {
        private const val KEY_LOCALE = "dralalio.launcher.key.ICON_CACHE_LOCALE"
        private const val KEY_VERSION = "dralalio.launcher.key.ICON_CACHE_VERSION"

        /** Starts a fresh cache: the current locale, version 0 (every stored row is current). */
        fun prepare(launcher: Launcher) {
            launcher.sharedPreferences.edit()
                .putString(KEY_LOCALE, Locale.getDefault().toLanguageTag())
                .putLong(KEY_VERSION, 0L)
                .apply()
        }

        fun getCacheVersion(launcher: Launcher): Long =
            launcher.sharedPreferences.getLong(KEY_VERSION, 0L)

        /** Makes every stored row older than the cache, so its icon and label are rebuilt. */
        fun invalidate(launcher: Launcher) {
            launcher.sharedPreferences.edit().putLong(KEY_VERSION, System.currentTimeMillis()).apply()
        }
    }
}
