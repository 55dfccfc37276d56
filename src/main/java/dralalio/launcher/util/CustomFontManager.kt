/*
 * Keeps one user-chosen font file in app storage, with its display name in shared preferences, and
 * exposes it as a Typeface. Construction loads any saved file and registers the manager for
 * activity results, so the picker's result arrives through onActivityResultListener, which calls
 * importFont. Importing copies the picked content to a temporary file, checks that it loads as a
 * font, swaps it in for the current file and then saves the name. After an import or reset, either
 * widgets are refreshed or the typeface is reloaded, depending on shouldUseLegacyFontPath.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import app.purchase.EventBus
import app.purchase.LooksSettings
import app.purchase.PurchaseModel
import dralalio.launcher.R
import java.io.File
import java.io.IOException

/**
 * Controls importing, loading, and getting the currently active font
 */
class CustomFontManager(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val settings: PurchaseModel,
    private val fontListener: EventBus
) : EventBus.ActivityEventListener {

    companion object {
        private const val PREF_FONT_NAME = "dralalio.launcher.key.CUSTOM_FONT_NAME"
        private const val FONT_FILENAME = "launcher_font.ttf"
        /**
         * Compared against the size column reported by the content provider, so a larger file is
         * refused before any copying.
         */
        private const val MAX_FONT_SIZE = 64_000_000 // 64 MB
    }

    /**
     * Null when no font file exists, the user is not pro, or loading failed; getTypefaceOrDefault
     * then falls back to the system default.
     */
    var typeface: Typeface? = null
        private set

    /**
     * A getter, so a new File for the same path is built on each read.
     */
    private val fontFile get() = File(context.filesDir, FONT_FILENAME)

    class FontFileInfo(val name: String?, val size: Long)

    init {
        reloadTypeface()
        fontListener.addActivityListener(this)
    }

    /**
     * Also used to validate an import, so a non-pro user can't import a font either; a result
     * equal to Typeface.DEFAULT is treated as a failure too.
     */
    private fun loadTypeface(fontFile: File): Typeface? {
        if (!fontFile.exists()) {
            return null
        }
        // Don't load if not pro
        if (!settings.state.isPro) {
            return null
        }
        return try {
            val typeface = Typeface.createFromFile(fontFile)

            typeface.takeIf { it != Typeface.DEFAULT }
        } catch (e: RuntimeException) {
            null
        }
    }

    /**
     * Writes synchronously with commit on the legacy path and asynchronously with apply otherwise;
     * a null name clears the key, which hasCustomFont then reads as no custom font.
     */
    private fun saveFontName(name: String?) {
        val preferences = preferences
        val forceCommit = shouldUseLegacyFontPath()
        val editor = preferences.edit()
        editor.putString(PREF_FONT_NAME, name)
        if (forceCommit) {
            editor.commit()
        } else {
            editor.apply()
        }
    }

    private fun reloadTypeface() {
        typeface = loadTypeface(fontFile)
    }

    /**
     * Returns information about a file (found by the URI) provided to `importFont`
     * @param uri The result of an `Intent.ACTION_GET_CONTENT` call
     */
    private fun queryFontInfo(uri: Uri): FontFileInfo? = try {
        // Yields null when the provider returns no cursor or the cursor has no rows; a
        // SecurityException is dropped silently, and any other failure is logged first.
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                val size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
                FontFileInfo(name, size)
            } else {
                null
            }
        }
    } catch (e: SecurityException) {
        null
    } catch (e: Exception) {
        MiscUtils.logThrowable(e)
        null
    }

    /**
     * Cuts at the first dot, so "My.Font.ttf" becomes "My", and a name without a dot is kept
     * whole.
     */
    private fun stripExtension(name: String): String {
        return if ('.' in name) {
            name.substring(0, name.indexOf('.'))
        } else {
            name
        }
    }

    private fun shouldUseLegacyFontPath(): Boolean {
        val target = FeatureFlags.preScoped
        return (target && !FeatureFlags.forceDisabled)
    }

    /**
     * Tells whether a custom font has been selected
     */
    fun hasCustomFont(): Boolean {
        val preferences = preferences
        // An empty stored name still counts as a custom font.
        return preferences.getString(PREF_FONT_NAME, null) != null
    }

    /**
     * Imports a font from the specified [uri], i.e. a result of [Intent.ACTION_GET_CONTENT]
     */
    fun importFont(uri: Uri): Boolean {
        val fontInfo = queryFontInfo(uri) ?: return false
        if (fontInfo.size > MAX_FONT_SIZE) {
            return false
        }

        // The copy is validated here before the current font is touched; leftovers are
        // overwritten. A file that can't be read is refused and its partial copy dropped.
        val tempFile = File(context.filesDir, "launcher_font_tmp.ttf")
        // A null input stream means the content can't be opened, so the import fails.
        try {
            context.contentResolver.openInputStream(uri)?.use { inStream ->
                tempFile.outputStream().use { outStream ->
                    inStream.copyTo(outStream)
                }
            } ?: return false
        } catch (e: IOException) {
            tempFile.delete()
            return false
        }
        val typeface = loadTypeface(tempFile)

        if (typeface == null) {
            tempFile.delete()
            return false
        }

        // Move the current font aside so it can be restored if the replacement fails
        val fontFile = fontFile
        var oldFile: File? = null
        // If moving the current file aside fails, oldFile is reset to null, so no restore or
        // delete is later attempted on it.
        if (fontFile.exists()) {
            oldFile = File(fontFile.parent, "launcher_font_old.ttf")
            if (!fontFile.renameTo(oldFile)) {
                oldFile = null
            }
        }

        // On failure the old file goes back into place and the temporary copy is removed; on
        // success the set-aside copy is deleted.
        if (!tempFile.renameTo(fontFile)) {
            oldFile?.renameTo(fontFile)
            tempFile.delete()

            // Rename failed
            return false
        } else {
            oldFile?.delete()
        }

        val fontName = fontInfo.name
        // A blank or missing display name is stored as an empty string, which getFontName shows as
        // the fallback text.
        saveFontName(if (fontName.isNullOrBlank()) "" else fontName.let(::stripExtension))

        // The legacy path only refreshes widgets and leaves the typeface field unchanged;
        // otherwise the new file is loaded into it.
        if (shouldUseLegacyFontPath()) {
            IndexUtils.refreshWidgets(context)
        } else {
            reloadTypeface()
        }
        return true
    }

    /**
     * Three cases: no stored name gives the default string, an empty one gives the fallback
     * string, and anything else is returned as stored.
     */
    fun getFontName(): String {
        val preferences = preferences
        val fontName = preferences.getString(PREF_FONT_NAME, null)
            ?: context.getString(R.string.font_name_default)

        return if (fontName.isEmpty()) {
            context.getString(R.string.font_name_fallback)
        } else {
            fontName
        }
    }

    fun resetFont() {
        // Does nothing when no name is stored, even if a font file exists.
        if (preferences.getString(PREF_FONT_NAME, null) != null) {
            saveFontName(null)
            fontFile.delete()

            if (shouldUseLegacyFontPath()) {
                IndexUtils.refreshWidgets(context)
            } else {
                reloadTypeface()
            }
        }
    }

    /**
     * Returns an [Intent] that can be used for importing a font from the disk
     */
    fun createPickFontIntent(): Intent =
        Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")

    /**
     * Returns the current [Typeface] or [Typeface.DEFAULT] if none exists
     */
    fun getTypefaceOrDefault(): Typeface = typeface ?: Typeface.DEFAULT

    /**
     * Claims every result carrying the font picker's request code, including cancelled ones, and
     * passes others on by returning false; a successful import asks for recreation, while any
     * failure shows a toast.
     */
    override fun onActivityResultListener(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Request code of the font picker
        if (requestCode != LooksSettings.REQUEST_PICK_FONT) {
            return false
        }
        if (resultCode == Activity.RESULT_OK) {
            var success = false
            val uri = data?.data
            if (uri != null) {
                success = importFont(uri)
            }

            if (success) {
                fontListener.requestRecreate()
            } else {
                Toast.makeText(activity, R.string.error_font_invalid, Toast.LENGTH_SHORT).show()
            }
        }
        return true
    }

    override fun onPermissionResult(
        activity: Activity,
        requestCode: Int,
        permission: String,
        granted: Boolean
    ): Boolean {
        // Never consumes permission results.
        return false
    }
}
