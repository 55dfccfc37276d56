/*
 * Extends DefaultItemAnimator so an added row slides up from distance px below its place while the
 * default add animation fades it in. Ending an animation cancels the slide and puts the row back
 * in place.
 */
package dralalio.launcher.util

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** The list's item animator: added rows slide up by [distance] px while they fade in. */
open class SlideItemAnimator(private val distance: Float) : DefaultItemAnimator() {
    /** Sets the add, remove, move and change durations at once. */
    var duration: Long
        get() = addDuration
        set(value) {
            // The getter reports only addDuration, so the four durations stay equal only when set
            // through this property.
            addDuration = value
            removeDuration = value
            moveDuration = value
            changeDuration = value
        }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // The offset is set before the animation starts, so the row first draws displaced.
        holder.itemView.translationY = distance
        holder.itemView.animate().translationY(0f).setDuration(addDuration).start()
        // The default add animation handles the fade and tells the list when the add is done.
        return super.animateAdd(holder)
    }

    /** Ends the row's running animations at once; [immediate] is always the case here. */
    fun endAnimation(item: RecyclerView.ViewHolder, immediate: Boolean) = endAnimation(item)

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        // Resetting the offset keeps a row ended mid-slide from staying displaced.
        item.itemView.translationY = 0f
        super.endAnimation(item)
    }
}
