package dralalio.launcher.scrollbar

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.purchase.HomeGridController
import app.purchase.ScrollTouchListener
import dralalio.launcher.core.AppComponent

/** The track beside the home list; it shows while the fast scrollbar is enabled. */
class ScrollbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var scrollbar: FastScrollbar? = null
        private set
    private val edgeEffectFactory = RecyclerView.EdgeEffectFactory()

    fun getEdgeEffectFactory(): RecyclerView.EdgeEffectFactory = edgeEffectFactory

    fun setScrollbar(scrollbar: FastScrollbar) {
        this.scrollbar = scrollbar
    }

    fun setScrollbarEnabled(enabled: Boolean) {
        visibility = if (enabled) VISIBLE else GONE
    }
}

/** The handle the user drags along the track. */
class ScrollbarHandle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var controller: ScrollbarController? = null
        private set

    fun setScrollManager(controller: ScrollbarController) {
        this.controller = controller
    }
}

/** Jumps the list to the row at the handle's position. */
class FastScrollbar(
    val host: AppComponent,
    val view: ScrollbarView,
    val handle: ScrollbarHandle,
    val recyclerView: RecyclerView,
    val controller: HomeGridController,
) {
    init {
        // While the handle is dragged the scrollbar is busy and the list follows the finger.
        handle.setOnTouchListener { _, event ->
            val dragging = event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE
            handle.controller?.setBusy(dragging)
            if (dragging && view.height > 0) {
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                scrollTo((event.rawY - location[1]) / view.height)
            }
            true
        }
    }

    fun scrollTo(fraction: Float) {
        val count = recyclerView.adapter?.itemCount ?: 0
        if (count > 0) recyclerView.scrollToPosition(((count - 1) * fraction.coerceIn(0f, 1f)).toInt())
    }
}

/** The home list's vertical layout. */
class HomeScreenLayoutManager(host: AppComponent, val scrollbarView: ScrollbarView, val touchListener: ScrollTouchListener) :
    LinearLayoutManager(host.context)
