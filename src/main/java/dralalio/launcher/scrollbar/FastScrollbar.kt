/*
 * Ties the home list's fast-scroll track to a ScrollbarController and to the list. Once built, a
 * FastScrollbar listens for touches on the ScrollbarView and registers itself with the controller
 * set on the handle. The controller then calls refresh to show or hide both views. A touch
 * position becomes a fraction of the track's height, which scrollTo maps to a section before
 * scrolling the RecyclerView and moving the handle. The view draws the same
 * host.scrollbar.sections list that scrollTo reads, so the drawn cells and the jump targets line
 * up.
 */
package dralalio.launcher.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.purchase.HomeGridController
import app.purchase.ScreenType
import app.purchase.ScrollTouchListener
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

/** The track beside the home list: it draws the scrollbar's sections, one cell each, top to bottom. */
class ScrollbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Set by setScrollbar. onDraw reaches the sections through it, so nothing is drawn until it is
     * set.
     */
    var scrollbar: FastScrollbar? = null
        private set
    private val edgeEffectFactory = RecyclerView.EdgeEffectFactory()
    var isScrollbarEnabled = false
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 14 * resources.displayMetrics.scaledDensity
        color = context.getColor(R.color.on_background_dark)
    }

    fun getEdgeEffectFactory(): RecyclerView.EdgeEffectFactory = edgeEffectFactory

    fun setScrollbar(scrollbar: FastScrollbar) {
        this.scrollbar = scrollbar
    }

    fun setScrollbarEnabled(enabled: Boolean) {
        // The new flag takes effect at once through refresh. If no scrollbar is set yet, the flag
        // is only stored and is used on the next refresh.
        isScrollbarEnabled = enabled
        scrollbar?.refresh()
    }

    override fun onDraw(canvas: Canvas) {
        val sections = scrollbar?.host?.scrollbar?.sections ?: return
        if (sections.isEmpty()) return
        // Each section gets an equal cell. A 600 px track with 20 sections gives 30 px cells, and
        // the first one is centred at y = 15.
        val cell = height / sections.size.toFloat()
        val x = width / 2f
        sections.forEachIndexed { i, section ->
            val y = cell * i + cell / 2
            val icon = section.icon
            if (icon != null) {
                // The icon's half-size is 35% of the smaller of cell height and track width, so it
                // fits even when cells are wider than tall.
                val r = (minOf(cell, width.toFloat()) * 0.35f).toInt()
                icon.setBounds((x - r).toInt(), (y - r).toInt(), (x + r).toInt(), (y + r).toInt())
                icon.draw(canvas)
            } else {
                // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
                // on y instead of resting their baseline on it.
                canvas.drawText(section.label, x, y - (paint.descent() + paint.ascent()) / 2, paint)
            }
        }
    }
}

/** The handle the user drags along the track. */
class ScrollbarHandle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * FastScrollbar's constructor reads this, so setScrollManager must run before the
     * FastScrollbar is built, or the controller never learns of it.
     */
    var controller: ScrollbarController? = null
        private set

    fun setScrollManager(controller: ScrollbarController) {
        this.controller = controller
    }
}

/**
 * Touching the track on the home screen opens the all-apps list; while the finger stays down the
 * list jumps to the section under it and the handle follows.
 */
class FastScrollbar(
    val host: AppComponent,
    val view: ScrollbarView,
    val handle: ScrollbarHandle,
    val recyclerView: RecyclerView,
    val controller: HomeGridController,
) {
    init {
        view.setOnTouchListener { _, event -> onTouch(event) }
        // Attaches only if the handle already has a controller; attach then calls refresh, which
        // sets the visibility of both views.
        handle.controller?.attach(this)
    }

    private fun onTouch(event: MotionEvent): Boolean {
        // DOWN and MOVE count as dragging; UP, CANCEL and any other action clear the busy flag
        // without scrolling.
        val dragging = event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE
        host.scrollbar.setBusy(dragging)
        if (dragging) {
            val navigator = host.backHandler
            // On the home screen, the navigator's canNavigateToFallback runs before the jump.
            if (navigator.getScreenState() == ScreenType.HOME) navigator.canNavigateToFallback()
            // The jump waits until the track has been laid out with a height.
            if (view.height > 0) scrollTo(event.y / view.height)
        }
        // Returning true for every event keeps the touch stream, so later MOVE and UP events keep
        // arriving here.
        return true
    }

    /** Jumps the list to the first row of the section at [fraction] of the track's height. */
    fun scrollTo(fraction: Float) {
        val sections = host.scrollbar.sections
        if (sections.isEmpty()) return
        // Example with 5 sections: a touch at 0.5 gives 2.5, so index 2. At 1.0 it gives 5,
        // clamped to 4. A touch above the track gives a negative value, clamped to 0.
        val index = (sections.size * fraction).toInt().coerceIn(0, sections.lastIndex)
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(sections[index].position, 0)
        // The handle moves in whole cells: on a 1000 px track, index 2 of 5 gives 400 px.
        handle.translationY = view.height * index / sections.size.toFloat()
    }

    fun refresh() {
        // The track shows only when both the view's own enabled flag and the controller's isShown
        // agree.
        val shown = view.isScrollbarEnabled && host.scrollbar.isShown()
        view.visibility = if (shown) View.VISIBLE else View.GONE
        // The handle mirrors the track; GONE means neither view takes layout space when hidden.
        handle.visibility = view.visibility
        view.invalidate()
    }
}

/** The home list's vertical layout. */
class HomeScreenLayoutManager(host: AppComponent, val scrollbarView: ScrollbarView, val touchListener: ScrollTouchListener) :
    LinearLayoutManager(host.context)
