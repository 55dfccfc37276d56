/*
 * Reads update-gate values from a private SharedPreferences file named "PreferenceStore" and holds
 * an in-memory lock flag.
 */
package dralalio.launcher.savesystem

import android.content.Context
import dralalio.launcher.core.Launcher

/**
 * Values the launcher keeps apart from the user's settings (update gate values such as
 * "min_version", "blacklisted_versions", "external_download_link"); a missing key reads as null.
 */
class PreferenceStore(host: Launcher) {
    private val prefs = host.context.getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE)

    /** True while the home screen must not switch to search on its own (e.g. during setup). */
    var isLocked = false

    /**
     * contains is checked first so a stored 0 is not taken for a missing key.
     */
    fun getLong(key: String): Long? = if (prefs.contains(key)) prefs.getLong(key, 0L) else null

    fun getString(key: String): String? = prefs.getString(key, null)

    fun clear() {
        // isLocked is not stored, so clear leaves it as it is.
        prefs.edit().clear().apply()
    }
}
