/*
 * Maps an unset notification colour to grey and leaves every other colour alone.
 */
package dralalio.launcher.imported

import android.graphics.Color

object ColorUtil {
    /** A notification's colour; 0 (the app set none) gives grey. */
    fun resolveColor(color: Int): Int = if (color == 0) Color.GRAY else color
}
