package app.purchase

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import dralalio.launcher.R
import dralalio.launcher.util.SlideItemAnimator
import dralalio.launcher.util.ThemeUtils

class SlideUpAnimator(context: Context) : SlideItemAnimator(ThemeUtils.getDimension2(context, R.dimen.recycler_view_slide_up_animation_distance)) {
    init { duration = 120 }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
                               fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        return when {
            // Tiles updated in place finish right away instead of running a change animation
            newHolder == oldHolder && oldHolder is MediaNotificationTile -> {
                endAnimation(oldHolder, true)
                false
            }
            newHolder == oldHolder && oldHolder is ClockTile -> {
                endAnimation(oldHolder, true)
                false
            }
            else -> super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop)
        }
    }

    /**
     * Every removed holder must be an ItemAdapter.ItemHolder or the cast throws. Dismissable items
     * left by their own swipe, so they skip super and finish their removal at once.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean =
            if ((holder as ItemAdapter.TileViewHolder).isDismissable) { dispatchRemoveFinished(holder); false } else super.animateRemove(holder)

    companion object
}
