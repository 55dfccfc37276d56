/*
 * Connects ItemTouchHelper to the adapter through ItemDragCallbacks: itemAt looks up each holder's
 * row, and moves and drops are reported back. Drag directions depend on whether the row is pinned.
 * Swipe directions come from the row itself when it implements ItemListener, limited by what its
 * SwipeViewHolder allows. onItemDropped is called only from clearView, when the helper lets go of
 * a holder.
 */
package app.purchase

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppComponent

/**
 * The touch helper's callback: a drag of a draggable row moves it through the adapter's drag callbacks,
 * and a row that handles its own swipe can be swiped sideways.
 */
class ItemDragCallback(dragDirs: Int, swipeDirs: Int, private val callbacks: ItemDragCallbacks) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    /** Draggable rows (not pinned) move up and down; others keep the constructor's directions. */
    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // When itemAt returns null, the holder falls back to the constructor's dragDirs.
        val item = callbacks.itemAt(viewHolder)
        return if (item != null && !callbacks.isItemPinned(item)) ItemTouchHelper.UP or ItemTouchHelper.DOWN
        else super.getDragDirs(recyclerView, viewHolder)
    }

    /**
     * Both binding positions go to onItemMove, and its Boolean result tells the helper whether the
     * move was made.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        callbacks.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    /**
     * A row that handles its own swipe (ItemListener) says which ways it goes: 1 towards the start, 2
     * towards the end, each as far as its holder allows. Every other row keeps the constructor's.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val directions = (callbacks.itemAt(viewHolder) as? ItemListener)?.swipeDirections()
            ?: return super.getSwipeDirs(recyclerView, viewHolder)
        // An ItemListener row on a holder that is not a SwipeViewHolder cannot be swiped at all.
        val holder = viewHolder as? ItemAdapter.SwipeViewHolder ?: return 0
        // For example, directions 3 with only the start side enabled gives START, and directions 2
        // with the end side disabled gives 0, so there is no swipe.
        return (if (directions and 1 != 0 && holder.isStartSwipeEnabled()) ItemTouchHelper.START else 0) or
            (if (directions and 2 != 0 && holder.isEndSwipeEnabled()) ItemTouchHelper.END else 0)
    }

    /** A finished swipe goes to the row, with the room left above and below it in the list. */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // top is the room above the row, and the parent's height minus bottom is the room below
        // it: a row at 400..520 in a 1000 px list sends 400 and 480. Without a View parent, the
        // room below comes out as 0.
        val row = viewHolder.itemView
        (callbacks.itemAt(viewHolder) as? ItemListener)?.onSwipe(row.top, ((row.parent as? View)?.height ?: row.bottom) - row.bottom)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The base class resets the view first; only then does the adapter hear of the drop.
        super.clearView(recyclerView, viewHolder)
        callbacks.onItemDropped(viewHolder)
    }
}

/** A row that may be dragged to another place. */
interface DraggableItem {
    fun isDraggable(): Boolean
}

/** A row that opens its information card when clicked. */
interface InfoCard {
    fun open(view: View?)
}

/** A home row whose handler reacts to an information click. */
interface InfoHSIInterface {
    fun getHandler(): Handler

    fun interface Handler {
        fun onClick(host: AppComponent, view: View?, item: InfoHSIInterface, options: Bundle?)
    }
}
