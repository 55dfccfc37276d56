/*
 * Text view that sets its typeface at construction to the one held by the application's fonts;
 * unlike the bold variant, it passes no style.
 */
package dralalio.launcher.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dralalio.launcher.core.LauncherApplication

class CustomTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        typeface = LauncherApplication[context]
            .fonts
            .typeface
    }
}
