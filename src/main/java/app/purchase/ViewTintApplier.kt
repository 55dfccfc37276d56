/*
 * Sets a view's background tint list through the ViewCompat helper instead of calling the View
 * method directly.
 */
package app.purchase

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat

object ViewTintApplier {
    fun applyBackgroundTint(view: View, tint: ColorStateList?) = ViewCompat.setBackgroundTintList(view, tint)
}
