/*
 * A circle drawable with a fixed radius ratio of 0.3, coloured grey_100 unless the caller passes
 * another colour.
 */
package app.purchase

import android.content.Context
import androidx.core.content.ContextCompat
import dralalio.launcher.R

class TintedDrawable : CircleDrawable {
    override val radiusRatio = DEFAULT_RATIO

    constructor(context: Context,
                color: Int = ContextCompat.getColor(context, R.color.grey_100)) : super(context, color)

    companion object {
        private const val DEFAULT_RATIO = 0.3f
    }
}
