/*
 * Models one home-row widget from its stored IconEntry row and sizes its AppWidgetHostView to fit
 * the row. Construction copies the width percent, the base height (converted from dp to px), the
 * flags and the mode from the row. bindView then reads the provider info, whose resize limits set
 * minResizeWidth and the current height, and posts updateSize once the container is laid out.
 * updateSize sets the container's margins by mode, works out the pixel width from the percent and
 * the free width, and passes the dp size to the host view on a later message. The sizeApplied flag
 * stops later passes from resizing again unless a pass is forced or the base height changes.
 */
package app.purchase

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.util.SwitchCaseException

/**
 * Stands for a widget placed in a row rather than an app to launch; its component comes from the
 * row's package and class names, which are blank when absent.
 */
class WidgetEntry(host: LauncherHost, entry: IconEntry) : ItemInfo(
    host,
    ComponentName2(entry.packageName ?: "", entry.className ?: ""),
    FeedItemKey(entry.id, 1),
) {
    /**
     * Holds a pixel height taken from the row (see bindWidget) and serves as the lower bound for
     * height.
     */
    private var minWidth: Int = 0
    private var height: Int = 0
    private var widthPercent: Int = 0
    private var spanY: Int = 0

    private var flags: Int = 0
    private var mode: Int = 0
    var widgetId: Int = 0

    private var minHeightFromInstall: Int = 0
    private var minResizeWidth: Int = 0
    private var minResizeHeight: Int = 0

    @get:JvmName("entryContext")
    private val context get() = getContext()
    @get:JvmName("entryLauncher")
    private val launcher get() = getLauncher()
    private val density: Float get() = context.resources.displayMetrics.density

    var intent: Intent? = null

    private var width: Int = 0

    /**
     * False until updateSize has applied a size; setBaseWidth clears it so that the next pass
     * computes the size again.
     */
    private var sizeApplied: Boolean = false

    init {
        widgetId = entry.widgetId
        bindWidget(entry)
    }

    override fun getOverlay(): Drawable {
        return OverlayDrawable(
            context,
            context.getDrawable(R.drawable.ic_outline_widgets_24px),
            ContextCompat.getColor(context, R.color.white),
            ContextCompat.getColor(context, R.color.niagara_mid_blue),
        )
    }

    override fun isEnabled(): Boolean = false

    /**
     * Widgets are shown through bindView and never opened, so launching one is refused.
     */
    override fun open(component: AppComponent, view: View?, source: LaunchSource?, bundle: Bundle?) {
        throw UnsupportedOperationException()
    }

    fun getMode(): Int = mode

    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * True only when every bit of x is set, so a mask of 0 always matches.
     */
    fun hasFlag(x: Int): Boolean = (flags and x) == x

    private fun setMinResizeHeight(minResizeHeight: Int) {
        this.minResizeHeight = minResizeHeight
        // The larger value wins; for example, minResizeHeight 200 and minWidth 330 give a height
        // of 330.
        this.height = maxOf(minResizeHeight, minWidth)
    }

    fun setBaseWidth(minHeight: Int) {
        minWidth = minHeight
        this.height = minHeight
        sizeApplied = false
    }

    fun getHeight(): Int = height

    fun getSpanY(): Int = spanY

    fun setSpanY(spanY: Int) {
        this.spanY = spanY
    }

    fun getMinHeight(): Int = minHeightFromInstall

    fun updateSize(
        newParent: View,
        hostView: AppWidgetHostView,
        source: Boolean,
    ) {
        // Runs on the first pass or when source forces it; bindView always forces it.
        if ((!sizeApplied || source)) {
            // Returns without setting sizeApplied, so a later call tries again.
            if (newParent.width <= 0) {
                MiscUtils.reportError(RuntimeException("Root view width is zero. Aborting updating widget size"))
                return
            }

            val fs = (
                minResizeWidth > 0 &&
                minResizeHeight > 0 &&
                newParent.width > 0 &&
                height > 0
                )

            if (!fs) {
                throw IllegalStateException("At least one widget dimension is invalid (<= 0): containerWidth=${newParent.width}, minResizeWidth=${minResizeWidth}, minResizeHeight=${minResizeHeight}, height=${height}")
            }

            val oldMargin = newParent.layoutParams as ViewGroup.MarginLayoutParams
            // The parent's measured width leaves out its current margins, so they are added back
            // to get the full width before the new margins are taken off; without this, each pass
            // would shrink the widget further.
            val containerWidth = newParent.width + oldMargin.marginStart + oldMargin.marginEnd
            val margin = when (mode) {
                0 -> {
                    val resources = context.resources
                    resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin) to
                            resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
                }
                1 -> {
                    0 to 0
                }
                else -> throw SwitchCaseException(mode)
            }

            oldMargin.apply {
                marginStart = margin.first
                marginEnd = margin.second
            }

            newParent.layoutParams = oldMargin
            // For example, a 1000 px parent with 16 px margins gives 1032; mode 0 with 24 px tile
            // margins and no inset leaves 984, so 50 percent is 492, which is then raised to a
            // minResizeWidth of 600.
            val maxWidth = containerWidth - margin.first - margin.second - launcher.getDisplayInfo().getHorizontalInset()
            // Percentage of the available width, but never below the provider's minimum resize width
            this.width = maxOf(
                (widthPercent / 100f * maxWidth).toInt(),
                minOf(maxWidth, minResizeWidth)
            )

            // updateAppWidgetSize takes dp, while the layout params below take pixels.
            val dpWidth = (width / density).toInt()
            val dpHeight = (height / density).toInt()
            // Posted to the current thread's looper, so the size is reported after this pass ends.
            Handler().post(WidgetSizeUpdater(hostView, dpWidth, dpHeight))
            sizeApplied = true
            hostView.layoutParams = FrameLayout.LayoutParams(width, height)
        }
    }

    /**
     * Shows the widget in a home row's [container]: its host view (reused while it shows this
     * widget), sized by updateSize once the row is laid out. A widget whose provider is gone shows
     * nothing.
     */
    fun bindView(container: FrameLayout) {
        val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId) ?: return
        applyProviderInfo(info)
        // The existing first child is kept only if it hosts this same widget id; otherwise the
        // container is emptied and a new view is added.
        val hostView = (container.getChildAt(0) as? AppWidgetHostView)?.takeIf { it.appWidgetId == widgetId }
            ?: launcher.widget.createView(context, widgetId, info).also {
                container.removeAllViews()
                container.addView(it)
            }
        // Each bind sizes again, so a fill-screen toggle (which rebinds the rows) takes effect.
        container.post { updateSize(container, hostView, true) }
    }

    fun applyProviderInfo(providerInfo: AppWidgetProviderInfo) {
        val resources = context.resources
        // Raises the provider's minimum resize width to at least the launcher's own minimum.
        val minWidth = maxOf(
            providerInfo.minResizeWidth,
            resources.getDimensionPixelSize(R.dimen.widget_min_resize_width)
        )

        minResizeWidth = minWidth
        // Clamps the provider's minimum resize height between the launcher's minimum and maximum;
        // for example, 40 with bounds of 100 and 600 becomes 100.
        val minResizeHeight = IndexUtils.coerceFrom(
            resources.getDimensionPixelSize(R.dimen.widget_min_resize_height),
            providerInfo.minResizeHeight,
            resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        )

        setMinResizeHeight(minResizeHeight)
        minHeightFromInstall = providerInfo.minHeight
    }

    /**
     * Keeps a requested height between the current minResizeHeight and the launcher maximum;
     * coerceIn throws if the minimum is larger than the maximum.
     */
    fun clampResizeHeight(height: Int): Int =
        IndexUtils.coerceFrom(
            minResizeHeight,
            height,
            context.resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        )

    fun bindWidget(entry: IconEntry) {
        // The entry must describe the same widget id that this object was built with.
        if (entry.widgetId != this.widgetId) {
            throw IllegalArgumentException("Widget id doesn't match")
        }

        this.widthPercent = entry.widthPercent
        // The row stores the base height in dp; for example, 120 dp at density 2.75 becomes 330
        // px.
        this.minWidth = (entry.minHeight * this.density).toInt()
        this.flags = entry.flags
        this.mode = entry.mode
        init(entry.id, entry.label ?: "", entry.className ?: "", null, 0, ItemCategory.defaultLauncher(), 0, 0)
    }

    /**
     * Sets or clears every bit of f and leaves the other bits as they were.
     */
    fun setFlag(f: Int, s: Boolean) {
        if (s) {
            this.flags = this.flags or f
        } else {
            this.flags = this.flags and f.inv()
        }
    }

    fun hasNoFlags(): Boolean = flags == 0

    fun clearFlags() {
        this.flags = 0
    }

    fun refreshHeight() {
        val scPrefs = launcher.getWidgetHost().widgets
        // Stored in dp, keyed by the widget's row id.
        scPrefs.updateHeight(getRow().id, (height / density).toInt())
    }
}

// The names this file reads the Widget row, the component and the helpers by.
private val IconEntry.widthPercent get() = width
private val IconEntry.minHeight get() = height
private val IconEntry.mode get() = alignment
/**
 * The arguments come in the order min, value, max.
 */
private fun IndexUtils.coerceFrom(min: Int, value: Int, max: Int) = value.coerceIn(min, max)
private fun MiscUtils.reportError(e: Throwable) = logThrowable(e)
private fun LauncherHost.getWidgetHost() = widget
/**
 * The insets are read from the root view on every call.
 */
private fun LauncherHost.getDisplayInfo() = DisplayInsets(rootView)

/** The horizontal system insets of the home window. */
private class DisplayInsets(private val view: View?) {
    // Sums the left and right system window insets, or gives 0 when either the view or its insets
    // are null.
    fun getHorizontalInset() = view?.rootWindowInsets?.let { it.systemWindowInsetLeft + it.systemWindowInsetRight } ?: 0
}
