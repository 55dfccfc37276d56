/*
 * Connects a RecyclerView to the host's adapter, its touch helper, a fast scrollbar and a slide-up
 * item animator. It also switches the view between a grid layout and a home-screen list layout.
 * The init block does the setup and ends in list mode. setGridMode swaps the layout manager and
 * turns the scrollbar on or off, and updatePadding works out padding from the mode and the offsets
 * stored by setPaddingOffsets. release undoes the adapter and touch-helper attachment.
 */
package app.purchase

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.FastScrollbar
import dralalio.launcher.scrollbar.HomeScreenLayoutManager
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.util.MiscUtils

class HomeGridController @SuppressLint("ClickableViewAccessibility") constructor(
    private val host: AppComponent,
    private val recyclerView: RecyclerView,
    private val scrollbarView: ScrollbarView,
    handle: ScrollbarHandle,
    private val headerView : View
) {

    companion object

    /**
     * Kept as a field so setItemAnimationsEnabled can put the same animator back after it was
     * cleared.
     */
    private val itemAnimator = SlideUpAnimator(host.context)
    private val touchListener = ScrollTouchListener(host, scrollbarView)
    private val scrollbar: FastScrollbar
    private val snapHelper : ItemTouchHelper

    init {
        handle.setScrollManager(host.scrollbar)
        scrollbar = FastScrollbar(host, scrollbarView, handle, recyclerView, this)
        recyclerView.adapter = host.backHandler.getAdapter()
        snapHelper = host.touchHelper
        // Stays attached until release detaches it.
        snapHelper.attachToRecyclerView(recyclerView)
        // Maximum number of recycled views kept per view type
        recyclerView.recycledViewPool.apply {
            // View types not listed here keep the RecyclerView pool's default limit.
            setMaxRecycledViews(0, 40)
            setMaxRecycledViews(10, 40)
            setMaxRecycledViews(2, 1)
            setMaxRecycledViews(18, 1)
            setMaxRecycledViews(6, 1)
            setMaxRecycledViews(12, 1)
            setMaxRecycledViews(14, 1)
        }

        recyclerView.setHasFixedSize(true)
        recyclerView.setOnTouchListener(touchListener)
        setItemAnimationsEnabled(true)
        recyclerView.edgeEffectFactory = scrollbarView.getEdgeEffectFactory()
        scrollbarView.setScrollbar(scrollbar)
        setGridMode(false)
    }

    /**
     * These initializers run after the init block, so anything stored there is reset to 0.
     */
    private var paddingTop : Int = 0
    private var paddingBottom : Int = 0
    private fun updatePadding(){
        val resources = host.context.resources
        // In grid mode the top padding puts the grid below the header, for example a header bottom
        // of 200 px plus a 16 px margin gives 216. In list mode the stored top offset is used.
        val sidePadding = if (gridMode) resources.getDimensionPixelOffset(R.dimen.toolbar_box_margin_horizontal) else 0
        val topPadding = if (gridMode){
            resources.getDimensionPixelOffset(R.dimen.mediumMargin) + headerView.bottom
        } else {
            paddingTop
        }
        recyclerView.setPadding(sidePadding, topPadding, sidePadding, paddingBottom)
    }


    /** Wrappers **/

    fun addOnScrollListener(listener: RecyclerView.OnScrollListener) {
        try {
            recyclerView.addOnScrollListener(listener)
        } catch(e: Exception){
            MiscUtils.reportError(e, host.context)
        }
    }

    fun getScrollbar() = scrollbar

    fun setItemAnimationsEnabled(z: Boolean) {
        recyclerView.itemAnimator = if (z) itemAnimator else null
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * This initializer runs after the init block, so gridMode is reset to false even though init
     * already set the mode.
     */
    private var gridMode = false
    fun setGridMode(isInGridMode: Boolean){
        gridMode = isInGridMode

        recyclerView.layoutManager = if (isInGridMode) {
            // The column count is the current width divided by the column width, truncated, for
            // example 1080 / 270 = 4. It is only meaningful once the view has been measured.
            GridLayoutManager(host.context, (recyclerView.width / host.context.resources.getDimension(R.dimen.icon_pack_grid_column_width)).toInt())
        } else {
            HomeScreenLayoutManager(host, scrollbarView, touchListener)
        }

        scrollbarView.setScrollbarEnabled(!isInGridMode)
        // Padding depends on gridMode, so it is worked out again after every switch.
        updatePadding()
    }

    fun refreshIcons() {
        // The rows bind again, which reloads their icons.
        recyclerView.adapter?.run { notifyItemRangeChanged(0, itemCount) }
    }

    /**
     * Detaches the adapter and the touch helper that init attached.
     */
    fun release() {
        recyclerView.adapter = null
        snapHelper.attachToRecyclerView(null)
    }

    fun setInterceptDisallowed(z: Boolean) {
        recyclerView.requestDisallowInterceptTouchEvent(z)
    }

    /**
     * The offsets are stored so they survive mode switches. Grid mode ignores the top offset.
     */
    fun setPaddingOffsets(top: Int, bottom: Int){
        paddingTop = top
        paddingBottom = bottom
        updatePadding()
    }
}
