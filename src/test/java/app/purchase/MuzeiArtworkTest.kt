/*
 * Checks that getCurrentArtworkBitmap throws IllegalStateException when called on the test thread,
 * decodes the current artwork from a content provider when called from a worker thread, and closes
 * the stream it reads. The nested provider answers every file request with a freshly written 4 by
 * 3 PNG and is registered under the authority the function reads from. The last step swaps in a
 * resolver-registered stream whose close() is recorded, to prove the stream is released after
 * decoding.
 */
package app.purchase

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MuzeiArtworkTest {

    /** Serves one PNG as Muzei's current artwork. */
    class ArtworkProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Each call writes a new temp file, so every open sees a complete PNG from its first byte;
         * the 4 pixel width is what the test later checks.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File.createTempFile("artwork", ".png")
            file.outputStream().use {
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        /**
         * Length -1 is AssetFileDescriptor's unknown length, so a reader takes the whole file;
         * this delegates to openFile so both open paths serve the same image.
         */
        override fun openAssetFile(uri: Uri, mode: String) = AssetFileDescriptor(openFile(uri, mode), 0, -1)
        /**
         * Queries, inserts, deletes and updates serve nothing; only file opens and the PNG MIME
         * type are answered.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = "image/png"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun readsArtworkOffTheMainThreadOnly() {
        val context = RuntimeEnvironment.getApplication()
        // No provider is registered yet, and the call runs on the test thread, which is
        // Robolectric's main thread.
        assertThrows(IllegalStateException::class.java) { getCurrentArtworkBitmap(context) }

        Robolectric.setupContentProvider(ArtworkProvider::class.java, "com.google.android.apps.muzei")
        // A single-thread executor moves the call off the main thread; get() blocks until it
        // finishes and rethrows any failure, so a throw fails the test.
        val bitmap = Executors.newSingleThreadExecutor().submit<Bitmap?> { getCurrentArtworkBitmap(context) }.get()
        assertEquals(4, bitmap!!.width)

        // The provider's stream is closed after decoding.
        var closed = false
        // A separate 2 by 2 PNG, so the decode still succeeds; the shadow resolver answers
        // openInputStream for that exact Uri with this stream.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://com.google.android.apps.muzei/artwork"),
            object : ByteArrayInputStream(png.toByteArray()) { override fun close() { closed = true } })
        Executors.newSingleThreadExecutor().submit<Bitmap?> { getCurrentArtworkBitmap(context) }.get()
        // Passes only if the function closed the stream after reading, even though the decoded
        // result is discarded here.
        assertTrue(closed)
    }
}
