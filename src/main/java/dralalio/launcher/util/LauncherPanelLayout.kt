/*
 * Derives pixel sizes for a launcher panel from the view height, window insets, the theme's action
 * bar size and dimension resources, and pushes them to registered listeners. Call
 * updateWindowInsets before updateHeight for the insets to count, because updateHeight recomputes
 * actionBarSize, cellHeight, bottomPadding and favoritesTopPadding from the stored insets and then
 * notifies the listeners. The favorites top padding is kept as a saved fraction of its computed
 * default, written by savePaddingPercentage and reapplied on each height update. The other compute
 * and clamp methods read these fields on demand, and several throw ArithmeticException when a
 * minimum exceeds its maximum.
 */
package dralalio.launcher.util

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.view.WindowInsets
import dralalio.launcher.R
import kotlin.math.max
import kotlin.math.roundToInt

class LauncherPanelLayout(
    private val context: Context,
    private val preferences: SharedPreferences
) {
    companion object DisplayDensity {
        fun getScaledDensity(context: Context): Float {
            return context.resources.displayMetrics.scaledDensity
        }

        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }
    }

    var density: Float = getDensity(context)
        private set

    var actionBarSize: Int = 0
        private set

    val toolbarBoxMarginVertical: Int

    var height: Int = 0
        private set

    var cellHeight: Int = 0
        private set

    var bottomPadding: Int = 0
        private set

    var favoritesTopPadding: Int = 0
    var favoritesMaxPadding: Int = 0

    /**
     * Null until the first updateWindowInsets call, so every inset and gesture getter reports 0
     * before then.
     */
    private var windowInsets: WindowInsets? = null

    private val listeners: MutableList<LayoutListener> = ArrayList()

    init {
        getScaledDensity(context) // result is not used

        toolbarBoxMarginVertical =
            context.resources.getDimensionPixelSize(R.dimen.toolbar_box_margin_vertical)
    }

    interface LayoutListener {

        fun onLayoutChanged(layout: LauncherPanelLayout)
    }

    private fun computeBottomPadding(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.bottom_padding)
    }

    private fun computeContentHeight(): Int {
        return usableHeight - actionBarSize
    }

    private fun computeCellHeight(): Int {
        // Depends on height and actionBarSize being set first, which is why updateHeight assigns
        // them before this call. Example: density 2 and usableHeight 2000 give (2000 - 1000 + 400)
        // / 2 = 700, which is never allowed to fall below actionBarSize.
        return ((usableHeight - density * 500 + usableHeight * 0.2f) / 2)
            .roundToInt()
            .coerceAtLeast(actionBarSize)
    }

    private fun computeActionBarSize(): Int {
        val array = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        // The size is truncated to whole pixels, and is 0 if the theme does not define the
        // attribute.
        val actionBarSize = array.getDimension(0, 0f).toInt()
        array.recycle()

        return actionBarSize
    }

    val usableHeight: Int
        get() = height - topInset - bottomInset

    val contentTop: Int
        get() = actionBarSize + topInset

    val availableHeight: Int
        get() = height - bottomInset

    fun computeWidgetPadding(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.widget_padding) * 2
    }

    val bottomInset: Int
        get() {
            return windowInsets?.systemWindowInsetBottom ?: 0
        }

    val topInset: Int
        get() {
            return windowInsets?.systemWindowInsetTop ?: 0
        }

    fun clampCellHeight(value: Int): Int {
        val maxCellHeight =
            context.resources.getDimensionPixelSize(R.dimen.widget_virtual_cell_height)

        // Values above the virtual cell height are raised to at least twice it, and the rest to at
        // least the minimum initial height. Example: max 100 turns 150 into 200 and leaves 250 as
        // is.
        return if (value > maxCellHeight) {
            value.coerceAtLeast(2 * maxCellHeight)
        } else {
            value.coerceAtLeast(context.resources.getDimensionPixelSize(R.dimen.widget_min_initial_height))
        }
    }

    val maxBottomInset: Int
        get() = max(bottomInset, systemGestureBottom)

    val systemGestureTop: Int
        get() = if (FeatureFlags.supportsSystemGestures)
            windowInsets?.systemGestureInsets?.top ?: 0
        else
            0

    val systemGestureBottom: Int
        get() = if (FeatureFlags.supportsSystemGestures)
            windowInsets?.systemGestureInsets?.bottom ?: 0
        else
            0

    fun clampFavoritesTopPadding(value: Int): Int {
        val maxPadding =
            context.resources.getDimensionPixelSize(R.dimen.favorites_custom_top_padding_max)
                .coerceAtMost(height - maxBottomInset - topInset)

        val minPadding =
            context.resources.getDimensionPixelSize(R.dimen.favorites_custom_top_padding_min)
                .coerceAtLeast(systemGestureTop)
                .coerceAtMost(maxPadding)

        if (maxPadding < minPadding) {
            throw ArithmeticException("max ($maxPadding) < min ($minPadding)")
        }

        return value.coerceIn(minPadding, maxPadding)
    }

    fun savePaddingPercentage() {
        // Stored as a fraction of the computed default, so that updateHeight can rescale it when
        // the height changes.
        val percentage: Float = favoritesTopPadding.toFloat() / computeFavoritesTopPadding()

        preferences.edit().apply {
            putFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", percentage)
            apply()
        }
    }

    fun updateWindowInsets(insets: WindowInsets): Boolean {
        // Without full equality support, only the top and bottom system window insets are
        // compared. The first call always counts as different because nothing is stored yet.
        val different = if (FeatureFlags.supportsInsetsEquality)
            insets != windowInsets
        else
            insets.systemWindowInsetTop != windowInsets?.systemWindowInsetTop
                    || insets.systemWindowInsetBottom != windowInsets?.systemWindowInsetBottom

        if (different) {
            windowInsets = insets

            // Only stores the insets; sizes stay stale until updateHeight runs again.
            return true
        }

        return false
    }

    fun computeToolbarHeight(): Int {
        return computeActionBarSize() + context.resources.getDimension(R.dimen.toolbar_padding_size)
            .toInt()
    }

    fun scaleWidgetSize(info: AppWidgetProviderInfo): Point {
        return Point(
            (density * info.minWidth).toInt(),
            (density * info.minHeight).toInt()
        )
    }

    fun computeFavoritesTopPadding(): Int {
        val value = cellHeight
        val minPadding = context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_min)
        val maxPadding = context.resources.getDimensionPixelSize(R.dimen.favorites_top_padding_max)

        if (maxPadding < minPadding) {
            throw ArithmeticException("max ($maxPadding) < min ($minPadding)")
        }

        // Clamps cellHeight into the resource range. Example: min 40, max 120 and cellHeight 700
        // give 120.
        return max(
            minPadding,
            value.coerceAtMost(maxPadding)
        )
    }

    fun computeScrollbarSectionSize(numSections: Int): Int {
        // The result lies between half and all of the space below the action bar. Example: usable
        // 1800 and action bar 200 give a range of 800 to 1600.
        val minSize = ((usableHeight - actionBarSize).coerceAtLeast(0) / 2.0f).toInt()
        val size = (numSections * context.resources.getDimension(R.dimen.scrollbar_section_size))
            .toInt()
        val maxSize = (usableHeight - actionBarSize).coerceAtLeast(0)

        if (maxSize < minSize) {
            throw ArithmeticException("max ($maxSize) < min ($minSize)")
        }

        return max(minSize, size.coerceAtMost(maxSize))
    }

    fun centerInRange(top: Int, maxBottom: Int, height: Int): Int {
        // Centres the item on the midpoint of the scaled cell height plus the panel height minus
        // bottom padding, never above top, then pulls it up to fit maxBottom. Example: 770 + 2400
        // - 30 - 400 gives 1370, and maxBottom 1700 moves it to 1300.
        return ((computeScaledCellHeight() + this.height - bottomPadding - height) / 2)
            .coerceAtLeast(top)
            .let { center ->
                if (center + height > maxBottom) {
                    (maxBottom - height)
                        .coerceAtLeast(top)
                } else center
            }
    }

    fun computeScaledCellHeight(): Int {
        // 10% larger than cellHeight, truncated.
        return (cellHeight * 1.1f).toInt()
    }

    fun computeLeftPosition(x: Int, width: Int): Int {
        val minTop = actionBarSize + topInset
        val maxBottom = height - bottomInset
        val minLeft = (topInset + cellHeight).coerceAtLeast(minTop)

        // Centres the width on x, then pushes it up to minLeft but not past x, then pulls it back
        // so it ends by maxBottom, never below minTop.
        var left = x - (width / 2.0f).toInt()

        if (left < minLeft) {
            left = minLeft.coerceAtMost(x).coerceAtLeast(minTop)
        }

        if (left + width > maxBottom) {
            left = (maxBottom - width).coerceAtLeast(minTop)
        }

        return left
    }

    fun computeMaxCellHeight(): Int {
        // Content height is clamped to 80 to 500 density-scaled pixels. Example: density 2 and
        // content 1500 give 1000.
        val minHeight = 80 * density
        val maxHeight = 500 * density
        val idealHeight = computeContentHeight()

        if (maxHeight.toInt() < minHeight.toInt()) {
            throw ArithmeticException("max (${maxHeight.toInt()}) < min (${minHeight.toInt()})")
        }

        val value = max(minHeight.toInt(), idealHeight.coerceAtMost(maxHeight.toInt()))

        return value
    }

    /**
     * With notify set, the listener is called at once with the current values, which are still
     * zero before the first updateHeight.
     */
    fun addListener(listener: LayoutListener, notify: Boolean) {
        listeners.add(listener)

        if (notify) {
            listener.onLayoutChanged(this)
        }
    }

    fun removeListener(listener: LayoutListener) {
        listeners.remove(listener)
    }

    fun updateHeight(height: Int) {
        this.height = height

        actionBarSize = computeActionBarSize()
        cellHeight = computeCellHeight()
        bottomPadding = computeBottomPadding()

        // With no saved fraction, 1.0 restores the default padding, which is then clamped to the
        // custom padding bounds.
        favoritesTopPadding = clampFavoritesTopPadding(
            (computeFavoritesTopPadding()
                    * preferences
                .getFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 1.0f))
                .roundToInt()
        )

        // Iterating a copy lets listeners add or remove themselves during the callback without a
        // ConcurrentModificationException.
        for (listener in ArrayList(listeners)) {
            listener.onLayoutChanged(this)
        }
    }
}
