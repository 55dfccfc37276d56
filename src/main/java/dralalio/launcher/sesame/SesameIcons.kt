/*
 * Loads a Sesame shortcut's icon from a content URI. It returns a TintedDrawable when the URI is
 * null, the stream cannot be opened, an exception is thrown, or nothing decodes.
 */
package dralalio.launcher.sesame

import android.graphics.drawable.Drawable
import android.net.Uri
import app.purchase.TintedDrawable
import dralalio.launcher.core.LauncherHost

object SesameIcons {
    /** The icon Sesame serves at [iconUri], or a plain placeholder when there is none. */
    fun resolve(host: LauncherHost, iconUri: String?, label: String?, packageName: String?): Drawable =
        iconUri?.let { uri ->
            runCatching {
                host.context.contentResolver.openInputStream(Uri.parse(uri))?.use { Drawable.createFromStream(it, label) }
            }.getOrNull()
        } ?: TintedDrawable(host.context)
}
