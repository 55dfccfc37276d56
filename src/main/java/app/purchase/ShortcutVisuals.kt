/*
 * Contract a shortcut implements to expose its title, its drawables, and its visible and selected
 * states.
 */
package app.purchase

import android.graphics.drawable.Drawable

internal interface ShortcutVisuals  {
    fun getTitle(): String

    fun getIcon(): Drawable?

    fun getOverlay(): Drawable

    fun isVisible(): Boolean

    fun isSelected(): Boolean
}
