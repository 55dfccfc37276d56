/*
 * An abstract base for launcher items that are tied to a database row by a FeedItemKey, whose row
 * alone decides equality and hashing. Subclasses fill in the title, description, category, icon
 * and sort orders through init, which checks that the id matches the row. The overlay drawable is
 * loaded once, on the IO dispatcher, through setImageAsync, and is then cached in icon. Visible
 * lists pick one of two companion comparators based on a shared preference, and tryRefresh spaces
 * refreshes apart by a fixed interval.
 */
package app.purchase

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.sql.FeedItemKey
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.LauncherUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

abstract class ItemInfo(private val launcher: LauncherHost, val preferences: ComponentName2, private val row: FeedItemKey) : ShortcutVisuals {
    lateinit var description: String
        private set
    lateinit var category: ItemCategory
        private set
    private val context: Context

    // earliest time at which tryRefresh succeeds again
    private var lastRefreshTime: Long = 0

    private val primaryOrder = AtomicInteger()
    private val secondaryOrder = AtomicInteger()

    /**
     * The JvmName annotations rename the generated accessors, because a plain getIcon would clash
     * with the getIcon() override below.
     */
    @get:JvmName("iconValue") @set:JvmName("setIconValue")
    var icon: Drawable? = null
    lateinit var label: String
        private set
    override fun getTitle(): String = label
    /**
     * These renamed accessors avoid a clash with isSelected(); the flag becomes true once icon
     * holds a drawable, either from init or after setImageAsync finishes.
     */
    @get:JvmName("iconLoaded") @set:JvmName("setIconLoaded")
    var isSelected: Boolean = false

    override fun getIcon(): Drawable? = icon

    override fun isSelected(): Boolean = isSelected

    abstract override fun getOverlay(): Drawable

    init {
        this.context = launcher.context
    }

    /**
     * The bundle default is computed at each call from the passed view, so it is computed from
     * null when no view is given.
     */
    abstract fun open(component: AppComponent, view: View? = null, source: LaunchSource? = null, bundle: Bundle? = LauncherUtils.getBundleFor(view))

    protected fun openItem(component: AppComponent, source: LaunchSource?) {
        launcher.eventLogger.logLaunch(component, this, source)
    }

    fun setPrimaryOrder(primaryOrder: Int) {
        this.primaryOrder.set(primaryOrder)
    }

    fun getSecondaryOrder(): Int {
        return secondaryOrder.get()
    }

    open fun isAvailable(): Boolean {
        return true
    }

    protected fun getContext(): Context {
        return context
    }

    fun getRepository(): ComponentName2 {
        return preferences
    }

    fun getCategoryName(): String {
        return preferences.name
    }

    fun getItemId(): Int {
        return row.itemType
    }

    protected fun getLauncher(): LauncherHost {
        return launcher
    }

    override fun isVisible(): Boolean {
        return false
    }

    open fun onRectChanged(component: AppComponent, rect: Rect?, bundle: Bundle?) {
    }

    open fun onDetached(component: AppComponent) {
        throw UnsupportedOperationException()
    }

    /**
     * Only the row is compared, so two instances for the same row are equal even if their labels
     * or icons differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemInfo) return false

        return row == other.row
    }

    override fun hashCode(): Int {
        return row.hashCode()
    }

    fun tryRefresh(now: Long): Boolean {
        // With now=1000 this returns true and sets the next allowed time to 1801000, so a call at
        // 1800999 returns false and one at 1801000 succeeds.
        return if (now >= lastRefreshTime) {
            lastRefreshTime = now + 1800000L // 30 minutes
            true
        } else {
            false
        }
    }

    fun setImageAsync(holder: IconViewHolder) {
        // An icon that is already loaded is applied at once, with no coroutine and no pending job.
        if (isSelected) {
            holder.applyIconDrawable(icon)
            return
        }
        // getOverlay runs on Dispatchers.IO, and the result is cached in icon and flagged before
        // the view is touched, so later calls take the fast path.
        val job = launcher.launch {
            val drawable = withContext(Dispatchers.IO) {
                getOverlay()
            }
            icon = drawable
            isSelected = true
            // Only the holder update is skipped once the job is no longer active; the cached icon
            // is still kept.
            if (isActive) {
                holder.setIconDrawable(drawable)
            }
        }
        // The job is handed to the holder so that it holds a reference to the load still in
        // flight.
        holder.setPendingJob(job)
    }

    fun getPrimaryOrder(): Int {
        return primaryOrder.get()
    }

    protected fun init(id: Int, title: String, description: String, icon: Drawable?, itemType: Int, category: ItemCategory, primaryOrder: Int, secondaryOrder: Int) {
        // If the id does not match, require throws IllegalArgumentException before any field is
        // set.
        require(id == row.id) { "id doesn't match: $id vs ${row.id}" }
        this.label = title
        this.description = description
        this.category = category

        this.primaryOrder.set(primaryOrder)
        this.secondaryOrder.set(secondaryOrder)

        this.icon = icon
        // A null icon leaves the flag false, so the first setImageAsync call loads the overlay.
        isSelected = this.icon != null
    }

    override fun toString(): String {
        return "$label($row)"
    }

    /**
     * Returns this so that it can be chained, and throws only when the row id is 0.
     */
    fun validate(): ItemInfo {
        if (row.id == 0) {
            throw IllegalStateException("ItemInfo ID is 0")
        }
        return this
    }

    fun getRow(): FeedItemKey {
        return row
    }

    abstract fun isEnabled(): Boolean

    companion object {
        fun getComparator(launcher: LauncherHost): Comparator<ItemInfo> {
            // The preference defaults to true, so smart sort applies unless it has been set to
            // false.
            return if (launcher.sharedPreferences.getBoolean("dralalio.launcher.key.SMART_SORT", true)) smartSortComparator else defaultComparator
        }

        // category, then higher orders first, then description, then newer ids first
        private val smartSortComparator = Comparator<ItemInfo> { left, right ->
            var x: Int
            x = left.category.compareTo(right.category); if (x != 0) return@Comparator x
            // The right value minus the left puts higher orders first: left 5 and right 2 give -3,
            // so left sorts before right.
            x = right.getPrimaryOrder() - left.getPrimaryOrder(); if (x != 0) return@Comparator x
            x = right.getSecondaryOrder() - left.getSecondaryOrder(); if (x != 0) return@Comparator x
            x = left.description.compareTo(right.description); if (x != 0) return@Comparator x
            // Right id minus left id puts larger ids first: ids 7 and 9 give 2, so 9 comes first.
            right.getRow().id - left.getRow().id
        }

        private val defaultComparator = Comparator<ItemInfo> { left, right ->
            var x: Int
            x = left.category.compareTo(right.category); if (x != 0) return@Comparator x
            x = left.description.compareTo(right.description); if (x != 0) return@Comparator x
            right.getRow().id - left.getRow().id
        }
    }
}

private val FeedItemKey.itemType: Int get() = type

/** A launch without a known source counts as one from the home screen. */
private fun EventLogger.logLaunch(component: AppComponent, item: ItemInfo, source: LaunchSource?) =
    logLaunch(component, item, source ?: LaunchSource.HOME)
