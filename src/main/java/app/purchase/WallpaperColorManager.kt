/*
 * Keeps the launcher's light or dark theming in step with the wallpaper and the user's colour
 * choices, and opens the system wallpaper picker. The modes and flags live in shared preferences.
 * applyNightMode turns the background mode into an AppCompat default night mode, and
 * updateDarkText turns the text mode into the darkText flag that homeTheme reads.
 * applyWallpaperChange runs a CheckWallpaperChangedTask and writes its result back to preferences.
 * It re-derives night mode or dark text only when a stored flag changed, then hands the palette to
 * setWallpaper. The two dialogs edit the same preference keys and ask the home screen to recreate
 * when the visible theme changes.
 */
package app.purchase

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.IBinder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.dialog.DialogWithItems
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LayoutUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.isPackageInstalled
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Open so that a subclass can override releaseResources and clearWallpaperChange; create returns
 * ExtendedWallpaperColorManager instead when FeatureFlags.useAlternateManager is set.
 */
open class WallpaperColorManager(val host: LauncherHost) : LauncherComponent {

    companion object {

        /**
         * Spans from the origin to the display's width and height in pixels, read through the
         * deprecated defaultDisplay metrics call; the result becomes the picker intent's
         * sourceBounds.
         */
        private fun getWindowRect(activity: Activity): Rect {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        }

        fun isSystemDarkMode(context: Context): Boolean {
            // Masks uiMode down to its night bits, so only an explicit night-yes configuration
            // returns true; undefined and night-no both give false.
            return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        }

        fun isDarkMode(context: Context) = isSystemDarkMode(context)

        /** Whether dark mode uses pure black, as stored by the background colour dialog. */
        fun isUseBlackAsDarkThemeOf(context: Context) = LauncherApplication[context].sharedPreferences
            .getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)

        fun create(host: LauncherHost): WallpaperColorManager = if (FeatureFlags.useAlternateManager) {
            ExtendedWallpaperColorManager(host)
        } else {
            WallpaperColorManager(host)
        }
    }


    private val context = host.context
    private val preferences = host.sharedPreferences

    /**
     * Falls back to the light scheme whenever no scheme can be read from the stored preferences.
     */
    private var wallpaper: ColorScheme = ColorScheme.fromPreferences(preferences) ?: ColorScheme.lightScheme(context)
    /**
     * The scheme observers display; setWallpaper only moves it along when it still equals the
     * current wallpaper, so a different scheme pushed through updateWallpaperState is kept.
     */
    private val wallpaperState: MutableLiveData<ColorScheme> = MutableLiveData()
    /**
     * Receives every scheme passed to setWallpaper, whether or not wallpaperState follows.
     */
    private val wallpaperChanges: MutableLiveData<ColorScheme> = MutableLiveData()
    val wallpaperManager: WallpaperManager = WallpaperManager.getInstance(context)

    /**
     * The setter writes each assignment straight to preferences, so the field and the key read by
     * isUseBlackAsDarkThemeOf stay equal.
     */
    private var useBlackAsDarkTheme = preferences.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false)
        set(value) {
            field = value
            preferences.edit { putBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", value) }
        }


    /**
     * Read fresh on each access; 0 automatic, 1 light, 2 dark, 3 hybrid, as mapped in
     * applyNightMode.
     */
    val darkBackgroundMode
        get() = preferences.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0)

    /**
     * 0 follows the wallpaper, 1 forces light text, 2 forces dark text; read fresh on each access.
     */
    val darkTextMode
        get() = preferences.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0)

    /**
     * Joins the mode label and the black-theme text with concatenation_dot when black is enabled,
     * otherwise returns the label alone.
     */
    val backgroundColorSummary: CharSequence
        get() {
            val text = getBackgroundColorLabel(darkBackgroundMode)
            return if (useBlackAsDarkTheme) {
                context.getString(R.string.concatenation_dot, text, context.getText(R.string.pref_use_black_as_dark_theme))
            } else {
                text
            }
        }

    /**
     * Two flags pick one of four styles; for example black enabled with darkText false yields
     * BaseHomeTheme_Extras_Colors_Black.
     */
    val homeTheme: Int
        get() = if (useBlackAsDarkTheme) {
            if (darkText) {
                R.style.BaseHomeTheme_Extras_Colors_DarkText_Black
            } else {
                R.style.BaseHomeTheme_Extras_Colors_Black
            }
        } else if (darkText) {
            R.style.BaseHomeTheme_Extras_Colors_DarkText
        } else {
            R.style.BaseHomeTheme_Extras_Colors
        }

    /**
     * Changed only by updateDarkText and stays false until init runs it.
     */
    var darkText: Boolean = false
        private set

    val settingsTheme: Int
        get() = if (useBlackAsDarkTheme) {
            R.style.SettingsTheme_Black
        } else {
            R.style.SettingsTheme
        }

    val detailsTheme: Int
        get() = if (useBlackAsDarkTheme) {
            R.style.DetailsTheme_Black
        } else {
            R.style.DetailsTheme
        }

    /**
     * In automatic mode (0) the automatic label is joined with the light or dark label for the
     * current darkText, so the summary shows what the wallpaper produced.
     */
    val textColorSummary: CharSequence
        get() {
            val currentDarkTextMode = darkTextMode
            val text = getTextColorLabel(currentDarkTextMode)
            return if (currentDarkTextMode == 0) {
                context.getString(R.string.concatenation_dot, text, context.getString(if (darkText) {
                    R.string.text_color_dark
                } else {
                    R.string.text_color_light
                }))
            } else {
                text
            }
        }

    /**
     * attach registers the instance with the host, whose cleanup later reaches onCleanup; night
     * mode and darkText are then derived from stored preferences so the theme getters are valid
     * right after construction.
     */
    init {
        host.attach(this)
        applyNightMode()
        updateDarkText()
    }

    /**
     * Mode 0 with hybridDarkMode off and a stored dark-background flag of true gives
     * MODE_NIGHT_YES; with that flag false it gives FOLLOW_SYSTEM when followSystemNightMode is
     * set, else MODE_NIGHT_NO. With hybridDarkMode on, mode 0 never forces night. Any stored value
     * outside 0..3 throws SwitchCaseException.
     */
    private fun applyNightMode() {
        val nightMode = when (darkBackgroundMode) {
            // automatic
            0 -> if (FeatureFlags.hybridDarkMode || !isWallpaperDarkBackground()) {
                if (FeatureFlags.followSystemNightMode) {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                } else {
                    AppCompatDelegate.MODE_NIGHT_NO
                }
            } else {
                AppCompatDelegate.MODE_NIGHT_YES
            }
            1 -> AppCompatDelegate.MODE_NIGHT_NO
            2 -> AppCompatDelegate.MODE_NIGHT_YES
            // hybrid
            3 -> if (!isWallpaperDarkBackground()) {
                if (FeatureFlags.followSystemNightMode) {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                } else {
                    AppCompatDelegate.MODE_NIGHT_NO
                }
            } else {
                AppCompatDelegate.MODE_NIGHT_YES
            }
            else -> throw SwitchCaseException(darkBackgroundMode)
        }
        // setDefaultNightMode is process-wide, so every AppCompat activity picks up the new mode.
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    /**
     * Written by applyWallpaperChange from the task result's isLight.
     */
    private fun isWallpaperDarkBackground(): Boolean {
        return preferences.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)
    }

    /**
     * Delegates to the overridable hook; the base hook does nothing.
     */
    override fun onCleanup() {
        releaseResources()
    }

    protected open fun releaseResources() = Unit

    /**
     * The label for mode 0 depends on the same flags: system when hybridDarkMode is on, automatic
     * when followSystemNightMode is off, hybrid otherwise.
     */
    private fun getBackgroundColorLabel(darkBackgroundMode: Int): CharSequence {
        val id = when (darkBackgroundMode) {
            0 -> if (FeatureFlags.hybridDarkMode) {
                R.string.background_color_system
            } else {
                if (!FeatureFlags.followSystemNightMode) {
                    R.string.background_color_automatic
                } else {
                    R.string.background_color_hybrid
                }
            }
            1 -> R.string.background_color_light
            2 -> R.string.background_color_dark
            3 -> R.string.background_color_hybrid
            else -> throw SwitchCaseException(darkBackgroundMode)
        }
        return context.getText(id)
    }

    /**
     * Throws SwitchCaseException for anything outside 0..2.
     */
    private fun getTextColorLabel(darkTextMode: Int): CharSequence {
        val id = when (darkTextMode) {
            0 -> R.string.text_color_automatic
            1 -> R.string.text_color_light
            2 -> R.string.text_color_dark
            else -> throw SwitchCaseException(darkTextMode)
        }
        return context.getText(id)
    }

    /**
     * Written by applyWallpaperChange from the task result's isDark.
     */
    private fun readWallpaperDarkText(): Boolean {
        return preferences.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false)
    }

    /**
     * Asks WallpaperManager only when checkWallpaperPermission is set; otherwise the picker is
     * always allowed.
     */
    private fun isWallpaperSetAllowed(): Boolean {
        return if (FeatureFlags.checkWallpaperPermission) {
            wallpaperManager.isSetWallpaperAllowed
        } else {
            true
        }
    }

    /**
     * The default argument reads the stored mode; showTextColorDialog passes the chosen mode
     * before saving it, so it can compare darkText with its earlier value.
     */
    private fun updateDarkText(mode: Int = darkTextMode) {
        darkText = when (mode) {
            0 -> readWallpaperDarkText()
            1 -> false
            2 -> true
            else -> throw SwitchCaseException(mode)
        }
    }

    fun getWallpaper(): ColorScheme = wallpaper

    /**
     * Skips assigning an equal scheme (by ColorScheme equality), so observers are not notified
     * again for the same value.
     */
    fun updateWallpaperState(scheme: ColorScheme) {
        if (scheme != wallpaperState.value) {
            wallpaperState.value = scheme
        }
    }

    /**
     * The base version reruns the wallpaper check with caching off.
     */
    open fun clearWallpaperChange() {
        applyWallpaperChange(false)
    }

    /**
     * Preferences are written in one edit before applyNightMode and updateDarkText run, because
     * both read those keys. Night mode is reapplied only when the background flag changed, and
     * darkText is recomputed with a home recreate only when the text flag changed. setWallpaper
     * runs on every result.
     */
    fun applyWallpaperChange(cache: Boolean) {
        CheckWallpaperChangedTask(host, wallpaperManager, cache) { result ->
            val updateDarkBackground = isWallpaperDarkBackground() != result.isLight
            val updateDarkText = readWallpaperDarkText() != result.isDark
            preferences.edit {
                putInt("dralalio.launcher.key.WALLPAPER_ID", result.color)
                result.palette.save(this)
                if (updateDarkBackground) {
                    putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", result.isLight)
                }
                if (updateDarkText) {
                    putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", result.isDark)
                }
            }
            if (updateDarkBackground) {
                applyNightMode()
            }
            if (updateDarkText) {
                updateDarkText()
                host.homeController.requestRecreate()
            }
            setWallpaper(result.palette)
        }
    }

    fun getWallpaperState(): MutableLiveData<ColorScheme> = wallpaperState

    /**
     * The activity is held weakly; if it is gone when the dialog confirms, the black setting is
     * still saved but no recreate happens.
     */
    fun showBackgroundColorDialog(reference: WeakReference<Activity>) {
        val currentDarkBackgroundMode = darkBackgroundMode
        host.dialogManager.show(DialogWithItems<Int>(host) {
            setTitle(R.string.pref_background_color_mode)
            item(0, title = getBackgroundColorLabel(0))
            // The hybrid item appears only under hybridDarkMode, giving the order 0, 3, 2, 1;
            // otherwise 0, 2, 1.
            if (FeatureFlags.hybridDarkMode) {
                item(3, R.string.background_color_hybrid)
            }
            item(2, title = getBackgroundColorLabel(2))
            item(1, title = getBackgroundColorLabel(1))
            setCheckedItemId(currentDarkBackgroundMode)
            // Id -1 is a separate toggle section, so the confirmed ids can hold -1 plus one mode.
            section(-1, R.string.pref_use_black_as_dark_theme, summaryRes = R.string.pref_use_black_as_dark_theme_summary)
            if (useBlackAsDarkTheme) {
                setCheckedItemId(-1)
            }
            onConfirm { checkedItems ->
                val newUseBlackAsDarkTheme = checkedItems.contains(-1)
                if (newUseBlackAsDarkTheme != useBlackAsDarkTheme) {
                    useBlackAsDarkTheme = newUseBlackAsDarkTheme
                    val activity = reference.get()
                    // Recreation happens only while the system reports night mode; otherwise the
                    // new flag is just stored and is picked up the next time a theme is read.
                    if (activity != null && isSystemDarkMode(activity)) {
                        host.homeController.requestRecreate()
                        activity.recreate()
                    }
                }
                // The first id other than the toggle; first throws NoSuchElementException if only
                // -1 is checked.
                val newDarkBackgroundMode = checkedItems.first { it != -1 }
                if (currentDarkBackgroundMode != newDarkBackgroundMode) {
                    preferences.edit {
                        putInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", newDarkBackgroundMode)
                    }
                    applyNightMode()
                }
            }
        })
    }

    fun showTextColorDialog(activity: Activity) {
        val currentDarkTextMode = darkTextMode
        host.dialogManager.show(DialogWithItems<Int>(host) {
            setTitle(R.string.pref_on_wallpaper_color_mode)
            for (i in listOf(0, 1, 2)) {
                item(i, title = getTextColorLabel(i))
            }
            setCheckedItemId(currentDarkTextMode)
            onConfirm { checkedItems ->
                require(checkedItems.size == 1)
                val wasDarkText = darkText
                val darkTextMode = checkedItems.single()
                // Confirming the mode already stored changes nothing.
                if (currentDarkTextMode != darkTextMode) {
                    updateDarkText(darkTextMode)
                    preferences.edit {
                        putInt("dralalio.launcher.key.DARK_TEXT_MODE", darkTextMode)
                    }
                    // A recreate is requested only when the visible colour flips. For example,
                    // going from automatic with darkText true to mode 2 keeps darkText true, so
                    // the mode is saved without recreating.
                    if (wasDarkText != darkText) {
                        host.homeController.requestRecreate()
                    }
                }
            }
        })
    }

    fun suggestWallpaperDimensions() {
        // Runs on the IO dispatcher; any failure from suggestDesiredDimensions is logged through
        // ErrorLog and not rethrown.
        host.launch(Dispatchers.IO) {
            val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            // getRealSize gives the full display size, including areas covered by system bars.
            display.getRealSize(size)
            runCatching {
                wallpaperManager.suggestDesiredDimensions(size.x, size.y)
            }.onFailure { ErrorLog.logThrowable(it) }
        }
    }

    fun openWallpaperPicker(activity: Activity) {
        // Shows a short toast and returns when setting the wallpaper is not allowed.
        if (!isWallpaperSetAllowed()) {
            Toast.makeText(context, R.string.msg_disabled_by_admin, Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(Intent.ACTION_SET_WALLPAPER)
                .putExtra("com.android.launcher3.WALLPAPER_OFFSET", if (LayoutUtils.isLayoutRtl()) 1 else 0)
        val pickerPackage = context.getString(R.string.wallpaper_picker_package)
        // Targets the picker package from resources only when that string is non-empty and the
        // package is installed.
        if (!TextUtils.isEmpty(pickerPackage) && isPackageInstalled(context.packageManager, pickerPackage)) {
            intent.setPackage(pickerPackage)
        }
        intent.sourceBounds = getWindowRect(activity)
        val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_bottom, R.anim.slide_out_top)
                .toBundle()
        // NEW_TASK lets the start work when context is not an activity. If no activity matches,
        // the package is cleared and a chooser is tried; if that fails too, the user gets a toast
        // and a warning is logged.
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
        } catch (e: ActivityNotFoundException) {
            try {
                intent.setPackage(null)
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.wallpaper_button_text))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
                android.util.Log.w("WallpaperColorManager", "No activity found to handle $intent")
            }
        }
    }

    fun applyWallpaperOffsets(binder: IBinder) {
        try {
            // Fixed offsets of 0 horizontally and 0.5 vertically; any exception is swallowed.
            wallpaperManager.setWallpaperOffsets(binder, 0.0f, 0.5f)
        } catch (ignored: Exception) {
        }

    }

    fun sendWallpaperTap(binder: IBinder, point: Point) {
        // Sends the platform tap command at the point's coordinates, with z 0 and no extras.
        wallpaperManager.sendWallpaperCommand(binder, "android.wallpaper.tap", point.x, point.y, 0, null)
    }

    /**
     * updateState is computed before wallpaper is replaced: observers showing the old wallpaper
     * move to the new scheme, while an unrelated scheme set through updateWallpaperState is left
     * in place.
     */
    fun setWallpaper(scheme: ColorScheme) {
        val updateState = wallpaperState.value == wallpaper
        this.wallpaper = scheme
        wallpaperChanges.value = scheme
        if (updateState) {
            updateWallpaperState(scheme)
        }
    }
}
