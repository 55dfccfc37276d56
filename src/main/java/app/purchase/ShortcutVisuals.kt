package app.purchase

import android.graphics.drawable.Drawable

/**
 * Display state for one shortcut: title, icon, overlay, visibility and selection.
 */
internal interface ShortcutVisuals  {
    fun getTitle(): String

    val icon: Drawable

    val overlay: Drawable

    val isVisible: Boolean

    val isSelected: Boolean
}
