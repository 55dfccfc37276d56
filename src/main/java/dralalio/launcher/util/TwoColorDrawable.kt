package dralalio.launcher.util

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.annotation.ColorInt

/** A drawable tinted with the foreground colour over a plain background colour. */
class TwoColorDrawable(context: Context, drawable: Drawable, @ColorInt foreground: Int, @ColorInt background: Int) :
    LayerDrawable(arrayOf(ColorDrawable(background), drawable.mutate().apply { setTint(foreground) }))
