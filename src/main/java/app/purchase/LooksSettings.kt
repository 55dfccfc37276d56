/*
 * Builds the Looks settings screen and handles its clicks. buildScreen must run before any refresh
 * method or click, because it creates the lateinit preferences those read, and it ends by filling
 * each summary. Every plain entry sends its click to onPreferenceClick, which picks a dialog, a
 * picker or a font action by key; the round-icons switch has its own listener. After a change that
 * affects icons, changedKeys is signalled with the stored preference key and the app icons are
 * rebuilt. AdvancedPrefsFactory adds one fixed entry per bundled library.
 */
package app.purchase

import android.app.Activity
import dralalio.launcher.icon.IconsRefresher
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogWithItems
import dralalio.launcher.icon.IconPackInfo
import dralalio.launcher.settings.SettingsPreferences
import dralalio.launcher.util.CallbackRegistry
import dralalio.launcher.util.SwitchCaseException
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * The Looks screen: background and text colour (WallpaperColorManager's dialogs), wallpaper, icon
 * size, round icons, icon pack and the custom font (Pro). [changedKeys] signals icon changes.
 */
class LooksSettings(private val settings: SettingsPreferences) : Preference.OnPreferenceClickListener {
    private val host = settings.host
    /**
     * Listeners get USE_ROUND_ICONS or ICON_SIZE_TYPE, the stored key that changed, never the
     * screen's entry keys.
     */
    val changedKeys = CallbackRegistry<String>()

    private lateinit var backgroundColorPref: Preference
    private lateinit var textColorPref: Preference
    private lateinit var iconPackPref: Preference
    private lateinit var fontPref: Preference

    fun buildScreen(parent: PreferenceScreen.Builder) {
        // A child builder with an empty key; it is built and added to parent only after all of its
        // entries exist.
        PreferenceScreen.Builder(parent, "").apply {
            titleRes = R.string.pref_category_looks
            iconRes = R.drawable.ic_outline_palette_24dp
            backgroundColorPref = entry(KEY_BACKGROUND_COLOR, R.string.pref_background_color_mode)
            textColorPref = entry(KEY_TEXT_COLOR, R.string.pref_on_wallpaper_color_mode)
            entry(KEY_WALLPAPER, R.string.pref_wallpaper)
            entry(KEY_ICON_SIZE, R.string.pref_icon_size)
            addPreference(SwitchPreference(USE_ROUND_ICONS).apply {
                titleRes = R.string.pref_round_icons
                checkedChangeListener = object : TwoStatePreference.OnCheckedChangeListener {
                    override fun onCheckedChanged(preference: TwoStatePreference, holder: PreferenceScreenBinder?, checked: Boolean): Boolean {
                        changedKeys.signalUpdate(USE_ROUND_ICONS)
                        // Stored icons are rebuilt once the new value is saved.
                        host.launch { IconsRefresher(host, IconsRefresher.RefreshType.APP_ICONS) }
                        return true
                    }
                }
            })
            iconPackPref = entry(KEY_ICON_PACK, R.string.pref_icon_pack)
            // The badge is the only Pro marker here; the Pro check itself happens on click,
            // through runIfPro.
            fontPref = entry(KEY_FONT, R.string.pref_font).apply { badgeRes = R.string.pro_badge }
        }.let { parent.addPreference(it.build()) }
        // Summaries are filled only after the screen is built, since the refresh methods need all
        // four lateinit preferences assigned.
        refreshBackgroundColorPreference()
        refreshWallpaperColorPreference()
        refreshIconPackPreference()
        refreshFontPreference()
    }

    /**
     * Each entry gets this class as its interceptor, so its click comes to onPreferenceClick; the
     * returned Preference gives buildScreen a handle for later summary updates.
     */
    private fun PreferenceScreen.Builder.entry(key: String, titleRes: Int) = Preference(key).also {
        it.titleRes = titleRes
        it.interceptor = this@LooksSettings
        addPreference(it)
    }

    override fun onPreferenceClick(preference: Preference, holder: PreferenceScreenBinder): Boolean {
        // Needs the row's context to be an Activity; with any other context the cast throws.
        val activity = holder.itemView.context as Activity
        when (preference.key) {
            KEY_BACKGROUND_COLOR -> host.wallpaperColors.showBackgroundColorDialog(WeakReference(activity))
            KEY_TEXT_COLOR -> host.wallpaperColors.showTextColorDialog(activity)
            KEY_WALLPAPER -> host.wallpaperColors.openWallpaperPicker(activity)
            KEY_ICON_SIZE -> host.dialogManager.show(DialogWithItems<Int>(host) {
                setTitle(R.string.pref_icon_size)
                // Eight choices, -1 through 6, each titled with the pixel size that sessions gives
                // for it.
                for (size in -1..6) item(size, title = "${host.sessions.toIconSizePx(size)} px")
                setCheckedItemId(host.sessions.getIconSizeType())
                onConfirm { checked ->
                    val size = checked.single()
                    // The choice is saved to preferences and set on sessions, then listeners are
                    // told, and only after that does the icon rebuild start.
                    host.sharedPreferences.edit().putInt(ICON_SIZE_TYPE, size).apply()
                    host.sessions.setIconSizeType(size)
                    changedKeys.signalUpdate(ICON_SIZE_TYPE)
                    IconsRefresher(host, IconsRefresher.RefreshType.APP_ICONS)
                }
            })
            KEY_ICON_PACK -> {
                // Installed packs are read each time the entry is clicked; the dialog's item ids
                // are package names, after a first item for none.
                val packs = IconPackInfo.findInstalled(host.context)
                host.dialogManager.show(DialogWithItems<String>(host) {
                    setTitle(R.string.pref_icon_pack)
                    item("", R.string.pref_icon_pack_none)
                    packs.forEach { item(it.packageName, title = it.label) }
                    setCheckedItemId(host.sessions.getIconPackPackage() ?: "")
                    // Looks the chosen id up among the packs found at click time; when nothing
                    // matches, setIconPack gets null.
                    onConfirm { checked ->
                        host.sessions.setIconPack(host, packs.firstOrNull { it.packageName == checked.single() })
                    }
                })
            }
            KEY_FONT -> settings.runIfPro {
                // Pick a font file (request 5404); SettingsActivity hands the result to CustomFontManager.
                if (host.fonts.hasCustomFont()) {
                    // After a reset, the summary is refreshed right away and goes back to the
                    // default font name.
                    host.fonts.resetFont()
                    refreshFontPreference()
                } else {
                    activity.startActivityForResult(host.fonts.createPickFontIntent(), REQUEST_PICK_FONT)
                }
            }
            else -> throw SwitchCaseException(preference.key)
        }
        return false
    }

    fun refreshBackgroundColorPreference() = summary(backgroundColorPref, host.wallpaperColors.backgroundColorSummary)

    fun refreshWallpaperColorPreference() = summary(textColorPref, host.wallpaperColors.textColorSummary)

    /**
     * Shows the stored pack label, or the none text when no label is stored.
     */
    fun refreshIconPackPreference() = summary(iconPackPref,
        host.sharedPreferences.getString(ICON_PACK_LABEL, null) ?: host.context.getString(R.string.pref_icon_pack_none))

    fun refreshFontPreference() = summary(fontPref,
        if (host.fonts.hasCustomFont()) host.fonts.getFontName() else host.context.getString(R.string.font_name_default))

    private fun summary(preference: Preference, text: CharSequence) {
        // notifyChanged follows every summary change, so a row already on screen is bound again
        // with the new text.
        preference.summary = text
        preference.notifyChanged()
    }

    companion object {
        const val REQUEST_PICK_FONT = 5404
        private const val KEY_BACKGROUND_COLOR = "key_background_color"
        private const val KEY_TEXT_COLOR = "key_text_color"
        private const val KEY_WALLPAPER = "key_wallpaper"
        private const val KEY_ICON_SIZE = "key_icon_size"
        private const val KEY_ICON_PACK = "key_icon_pack"
        private const val KEY_FONT = "key_font"
        /**
         * The stored preference keys carry a package-style prefix; the screen's entry keys above
         * are used only to route clicks.
         */
        private const val USE_ROUND_ICONS = "dralalio.launcher.key.USE_ROUND_ICONS"
        private const val ICON_SIZE_TYPE = "dralalio.launcher.key.ICON_SIZE_TYPE"
        private const val ICON_PACK_LABEL = "dralalio.launcher.key.ICON_PACK_LABEL"
    }
}

/** The licences sub-screen of Advanced: one entry per bundled library. */
object AdvancedPrefsFactory {
    private val libraries = listOf(
        "AndroidX" to "Apache License 2.0", "Material Components" to "Apache License 2.0",
        "Kotlin and kotlinx" to "Apache License 2.0", "Material Dialogs" to "Apache License 2.0",
        "ModernAndroidPreferences" to "Apache License 2.0",
    )

    fun licensePrefs(builder: PreferenceScreen.Builder, settings: SettingsPreferences) {
        builder.titleRes = R.string.pref_licenses
        // Keys are numbered by list position, starting at key_license_0, so reordering the list
        // changes which key each library gets.
        libraries.forEachIndexed { i, (name, licence) ->
            builder.addPreference(Preference("key_license_$i").apply { title = name; summary = licence })
        }
    }
}
