/*
 * Text view that, on creation, applies the application's shared typeface with bold style; the
 * two-argument constructor delegates with a zero default style attribute.
 */
package dralalio.launcher.util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dralalio.launcher.core.LauncherApplication

class BoldCustomTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        setTypeface(LauncherApplication[context].fonts
            .typeface, Typeface.BOLD)
    }
}
