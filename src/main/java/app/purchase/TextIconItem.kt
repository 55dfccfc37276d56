/*
 * A view holder that fills a title and an icon. The checked variant reports whether the row ended
 * up with content.
 */
package app.purchase

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.AppComponent

open class TextIconItem(component: AppComponent,
                   callbacks: TileCallbacks,
                   view: View,
                   hasPadding: Boolean = true
) : IconViewHolder(component, callbacks, view, false, hasPadding) {
    fun bindTextAndIconChecked(title: CharSequence, icon: Drawable): Boolean {
        headerTextView.text = title
        val hasValue = applyIconDrawable(icon)
        // True only when applyIconDrawable reports success and the title has at least one
        // character.
        return hasValue && title.isNotEmpty()
    }

    fun bindTextAndIcon(title: CharSequence, icon: Drawable) {
        headerTextView.text = title
        setIconDrawable(icon)
    }
}
