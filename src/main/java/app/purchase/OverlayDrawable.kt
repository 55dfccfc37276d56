/*
 * Layers a filled oval under the icon and insets the icon by 8 dp; the icon is mutated before
 * tinting so the tint stays off drawables that share its state.
 */
package app.purchase

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

/** An item's overlay: [icon] tinted [foreground] on a circle of [background]. */
class OverlayDrawable(context: Context, icon: Drawable?, foreground: Int, background: Int) : LayerDrawable(
    arrayOf(
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(background)
        },
        (icon?.mutate() ?: ColorDrawable(0)).apply { setTint(foreground) },
    )
) {
    init {
        // 8 dp in whole pixels, for example 21 at density 2.625.
        val inset = (8 * context.resources.displayMetrics.density).toInt()
        setLayerInset(1, inset, inset, inset, inset)
    }
}
