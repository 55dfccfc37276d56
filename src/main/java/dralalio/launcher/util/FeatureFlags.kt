/*
 * Holds build and platform switches. Each val compares Build.VERSION.SDK_INT once, when the object
 * is first used. Each const is fixed at compile time and inlined where it is read. Several flags
 * repeat the same test under different names: isApi25, nShortcutsSupported and shortcutsEnabled
 * are all API 25 checks. Changing one of them leaves the others as they were.
 */
package dralalio.launcher.util

import android.os.Build

/** Switches fixed per build or per platform level. */
object FeatureFlags {
    /** android.icu.text.Transliterator is public API from Android 10 (Q). */
    val isIcuTransliteratorPublic = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** The events sheet explains a refused calendar permission before asking again. */
    const val CALENDAR_RATIONALE = true
    /** Wallpaper changes come from the wallpaper service instead of the broadcasts. */
    const val legacyWallpaperEvents = false
    /**
     * True from API 24, the same level as isApi24, isAtLeastN and useWallpaperId.
     */
    val hasManagedProfileAvailability = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    /** The legacy INSTALL_SHORTCUT broadcast is still received here. */
    const val installShortcutHandledElsewhere = false
    const val PURCHASE_PRO_NO_NETWORK_RETRY = true
    /**
     * Same API 25 test as shortcutsEnabled and isApi25.
     */
    val nShortcutsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    /**
     * True from API 26, matching isAtLeastO and detectContentUriWithoutPermission.
     */
    val pinRequestSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    /** Launcher shortcuts can be read and started (LauncherApps, API 25). */
    val shortcutsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    val isApi24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    val isApi25 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    val isApi28 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    /**
     * The detect flags are level tests only, and each one turns on from a different release (23,
     * 26, 29).
     */
    val detectCleartextNetwork = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    val detectContentUriWithoutPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    val detectCredentialProtectedWhileLocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val supportsWidgetReconfigure = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    /**
     * True on API 21 and later.
     */
    val supportsBackgroundTint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    val supportsSystemGestures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    val supportsInsetsEquality = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    /** A sheet header shows a shadow while its list is scrolled. */
    const val hasHeaderShadow = true
    // Settings and looks
    val isLockScreenSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    /**
     * True from API 29, like followSystemNightMode, supportsSystemGestures and isAtLeastQ.
     */
    val gestureNavigationEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** Wallpaper colour changes come from WallpaperManager's listener (ExtendedWallpaperColorManager). */
    val useAlternateManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
    const val hybridDarkMode = false
    val followSystemNightMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    const val checkWallpaperPermission = true
    val useWallpaperId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    /**
     * Same API 27 level as useAlternateManager.
     */
    val useColorHints = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
    const val contrastFixEnabled = true
    /** Storage before scoped storage: a font change refreshes widgets instead of reloading. */
    val preScoped = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    const val forceDisabled = false
    val isAtLeastM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    val isAtLeastN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    val isAtLeastO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    val isAtLeastP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    val isAtLeastQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /** Media suggestions read the audio outputs (AudioManager.getDevices, API 23). */
    val mediaSuggestions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    /** Badges stay on: the actions dialog clears an app's stale notifications when it opens. */
    const val suppressBadges = false
}
