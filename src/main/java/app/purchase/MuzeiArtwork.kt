/*
 * Reads the current artwork image from a content provider and decodes it to a bitmap, off the main
 * thread only. It returns null when no stream opens or decoding fails, and use closes the stream
 * either way.
 */
package app.purchase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper

private val artworkUri = Uri.parse("content://com.google.android.apps.muzei/artwork")

fun getCurrentArtworkBitmap(context: Context): Bitmap? {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        throw IllegalStateException("getCurrentArtworkBitmap cannot be called on the main thread")
    }
    return context.contentResolver.openInputStream(artworkUri)?.use {
            BitmapFactory.decodeStream(it)
    }
}
