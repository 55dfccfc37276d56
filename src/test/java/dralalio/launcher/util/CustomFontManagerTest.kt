/*
 * Robolectric tests of the custom font feature, reached through launcher.fonts and the settings
 * screen, for a user without Pro. A picked font arrives as a content Uri. FontProvider answers the
 * name and size lookup for that Uri, and Robolectric's shadow content resolver supplies the bytes
 * registered for it. The tests check three things: the Font entry only opens the purchase screen;
 * a picked file is refused with a toast and leaves no font or temporary copy behind; and resetFont
 * removes both the stored file and the name kept in shared preferences.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.settings.click
import dralalio.launcher.settings.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CustomFontManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val launcher get() = LauncherApplication[context]
    /**
     * The shared preferences key under which the font's display name is kept; the reset test
     * writes it directly.
     */
    private val fontName = "dralalio.launcher.key.CUSTOM_FONT_NAME"

    /** Names one small file Serif.ttf, as a document picker's provider would. */
    class FontProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Whatever the Uri or projection, one row comes back: name Serif.ttf and size 4, which
         * matches the four bytes registered below. Broken.ttf gets the same row.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>("Serif.ttf", 4L)) }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun fontEntryStopsAtTheProGate() {
        val settings = openSettings()
        settings.click("Looks")
        settings.click("Font")
        // The first started activity is the purchase screen, and the queue is then empty, so no
        // font picker was started.
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
        assertNull(shadowOf(context).nextStartedActivity) // no font picker
    }

    @Test
    fun pickedFontIsRefusedWithoutPro() {
        // Registers FontProvider under the org.example.fonts authority, so the content Uris below
        // resolve to it.
        Robolectric.setupContentProvider(FontProvider::class.java, "org.example.fonts")
        val settings = openSettings()
        val uri = Uri.parse("content://org.example.fonts/Serif.ttf")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(0, 1, 0, 0)))
        val data = Intent().setData(uri)
        // The picker answers the request that the Font entry makes for Pro users.
        settings.startActivityForResult(launcher.fonts.createPickFontIntent(), 5404)
        // receiveResult finds the request started just above by an equal intent and delivers
        // RESULT_OK with the picked Uri, so the two calls must come as a pair.
        shadowOf(settings).receiveResult(launcher.fonts.createPickFontIntent(), Activity.RESULT_OK, data)
        assertFalse(launcher.fonts.hasCustomFont())
        assertEquals("This font file could not be used", ShadowToast.getTextOfLatestToast())

        // A read that fails partway is refused the same way, and its partial copy is dropped.
        val broken = Uri.parse("content://org.example.fonts/Broken.ttf")
        shadowOf(context.contentResolver).registerInputStream(broken, object : InputStream() {
            var sent = false
            // The first read gives one byte and every later read throws, so the copy fails after
            // it has begun.
            override fun read() = if (sent) throw IOException("gone") else 0.also { sent = true }
        })
        // Clearing the toast record makes the next assertion see a toast from this second pick,
        // not the first.
        ShadowToast.reset()
        settings.startActivityForResult(launcher.fonts.createPickFontIntent(), 5404)
        shadowOf(settings).receiveResult(launcher.fonts.createPickFontIntent(), Activity.RESULT_OK, Intent().setData(broken))
        assertEquals("This font file could not be used", ShadowToast.getTextOfLatestToast())
        // The temporary copy from the failed read must not remain in filesDir.
        assertFalse(File(context.filesDir, "launcher_font_tmp.ttf").exists())
    }

    @Test
    fun resetDropsTheStoredFont() {
        // A stored file plus its name in preferences stand for a font picked earlier.
        val file = File(context.filesDir, "launcher_font.ttf").apply { writeBytes(byteArrayOf(1)) }
        launcher.sharedPreferences.edit().putString(fontName, "Serif").commit()
        assertEquals("Serif", launcher.fonts.getFontName())
        launcher.fonts.resetFont()
        assertFalse(launcher.fonts.hasCustomFont())
        assertFalse(file.exists())
        // Without a stored name, the font is reported as "Default".
        assertEquals("Default", launcher.fonts.getFontName())
    }
}
