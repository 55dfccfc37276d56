/*
 * Setting isVisible to false gives GONE, so a hidden badge takes no layout space.
 */
package app.purchase

import android.view.View
import androidx.core.view.isVisible

/** Shows a Pro badge only on Pro content. */
fun View.setProVisible(isPro: Boolean) {
    isVisible = isPro
}
