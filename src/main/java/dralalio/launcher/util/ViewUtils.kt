package dralalio.launcher.util

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import app.purchase.ViewTintApplier

/**
 * View and drawable helpers.
 */
object ViewUtils {

    /** Cached RTL state; updated in updateLayoutRtl(). */
    private var layoutRtl = false
    /**
     * This is false until updateLayoutRtl has run at least once.
     */
    val isLayoutRtl get() = layoutRtl

    /**
     * Applies a tint color to a view, using backgroundTintList when
     * [FeatureFlags.supportsBackgroundTint] is set, else a color filter.
     *
     * @param color The color to apply
     * @param view The view to tint
     */
    fun applyTintColor(color: Int, view: View) {
        if (FeatureFlags.supportsBackgroundTint) {
            view.backgroundTintList = ColorStateList.valueOf(color)
        } else {
            // Otherwise use a color filter on the background
            val drawable = view.background
            // This path expects the view to already have a background drawable. MULTIPLY blends
            // the color with the existing pixels instead of replacing them.
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * Tints a drawable if it is non-null; returns null unchanged.
     */
    fun tintDrawableOrNull(drawable: Drawable?, color: Int): Drawable? =
        drawable?.let { tintDrawable(it, color) }

    fun mutateDrawable(drawable: Drawable): Drawable {
        return ThemeUtils.mutateDrawable(drawable)
    }
    /**
     * Sets the height of a view's layout params.
     *
     * @param view The view to modify
     * @param height The height to set
     */
    fun setViewHeight(view: View, height: Int) {
        val layoutParams = view.layoutParams
        // The view must already have layout params. Assigning them back, rather than only changing
        // the field, makes the view request a new layout.
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    /**
     * Sets the stroke color and width on a GradientDrawable background.
     *
     * @param view The view with a GradientDrawable background
     * @param width The stroke width in pixels
     * @param color The stroke color
     */
    fun setBackgroundStroke(view: View, width: Int, color: Int) {
        (view.background as GradientDrawable).setStroke(width, color)
    }

    /**
     * Tints a mutated copy of a drawable with the specified color.
     *
     * @param drawable The drawable to tint
     * @param color The tint color to apply
     * @return The tinted drawable (mutated copy)
     */
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        return mutateDrawable(drawable).apply {
            // Clearing the tint list first means setTint leaves one color for every drawable
            // state.
            setTintList(null)
            setTint(color)
        }
    }

    /**
     * Sets the tint color on a view's background through [ViewTintApplier].
     *
     * @param tintColor The tint color to apply
     * @param view The view whose background should be tinted
     */
    fun setViewTintColor(tintColor: Int, view: View) {
        ViewTintApplier.applyBackgroundTint(view, ColorStateList.valueOf(tintColor))
    }

    /**
     * updateLayoutRtl: Update cached RTL state from resources configuration.
     *
     * @param r The resources object
     */
    fun updateLayoutRtl(r: Resources) {
        // Call this again after a configuration change, or isLayoutRtl keeps reporting the old
        // direction.
        this.layoutRtl = r.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    fun setLightStatusBar(enabled: Boolean, activity: Activity) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        // Only the light status bar bit changes; every other visibility flag on the decor view is
        // kept.
        val withLightStat = if (enabled) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // Where available, the navigation bar follows the same setting
        decor.systemUiVisibility = if (FeatureFlags.detectContentUriWithoutPermission) {
            // When that flag is set, the navigation bar bit is set or cleared together with the
            // status bar bit.
            if (enabled) {
                withLightStat or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                withLightStat and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        } else {
            withLightStat
        }
    }

    /**
     * Sets the image view's image tint list to the given ARGB color.
     */
    fun setImageTint(view: ImageView, argb: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(argb))
    }
}
