package app.purchase

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppComponent

/** The touch helper's callback: a drag of a draggable row moves it through the adapter's drag callbacks. */
class ItemDragCallback(dragDirs: Int, swipeDirs: Int, private val callbacks: ItemDragCallbacks) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    /** Draggable rows (not pinned) move up and down; others keep the constructor's directions. */
    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val item = callbacks.itemAt(viewHolder)
        return if (item != null && !callbacks.isItemPinned(item)) ItemTouchHelper.UP or ItemTouchHelper.DOWN
        else super.getDragDirs(recyclerView, viewHolder)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        callbacks.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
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
