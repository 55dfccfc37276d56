/*
 * Darkens a colour by bisecting its Lab lightness until it contrasts enough with another colour.
 */
package dralalio.launcher.imported

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/** Finding a colour with enough contrast to another (after AOSP's notification colour helpers). */
object ContrastColors {
    /**
     * Returns [color] if it already has [minRatio] contrast against [other]; otherwise changes its
     * lightness (as foreground when [findFg], else as background) until it does.
     */
    @ColorInt
    fun findContrastColor(@ColorInt color: Int, @ColorInt other: Int, findFg: Boolean, minRatio: Float): Int {
        var fg = if (findFg) color else other
        var bg = if (findFg) other else color
        if (ColorUtils.calculateContrast(fg, bg) >= minRatio) return color
        val lab = DoubleArray(3)
        ColorUtils.colorToLAB(color, lab)
        var low = 0.0
        // The search only goes down from the colour's own lightness, so the result is never
        // lighter than the input.
        var high = lab[0]
        var i = 0
        // There are at most 15 halvings, so a starting lightness of 60 narrows to a range about
        // 0.002 wide.
        while (i < 15 && high - low > 0.00001) {
            val l = (low + high) / 2
            if (findFg) fg = ColorUtils.LABToColor(l, lab[1], lab[2]) else bg = ColorUtils.LABToColor(l, lab[1], lab[2])
            if (ColorUtils.calculateContrast(fg, bg) > minRatio) low = l else high = l
            i++
        }
        // low is the lightest value that passed the ratio. If none passed, it stays 0 and gives
        // near black of the same hue.
        return ColorUtils.LABToColor(low, lab[1], lab[2])
    }
}
