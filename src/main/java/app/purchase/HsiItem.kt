/*
 * Defines the home screen's rows and where they come from. Every home row implements HsiItem,
 * which gives a type and a priority. ImageItem wraps a stored ItemInfo and uses its index in the
 * provider's list as its priority, while BaseTile rows take an id from IdFactory by default
 * instead of a stored item. HsiProvider subclasses list the stored entries and turn each into a
 * row, or into null when the entry is not in their list. GestureHandler holds the single listener
 * that HomeGestures forwards swipes and double taps to; setListener replaces it, and null turns
 * gestures off.
 */
package app.purchase

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.graphics.drawable.DrawableWrapper
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IdFactory

/** A row of the home screen; HomeController keeps its rows sorted by type, then by priority. */
interface HsiItem {
    val type: WidgetType

    /**
     * Default 0, so rows of the same type that do not override it tie.
     */
    val priority: Int get() = 0

    /** Hides or shows the row's label (pref HIDE_DESKTOP_LABELS). */
    fun setHideLabels(hide: Boolean) {
    }
}

/**
 * A home row for one stored item ([getEntry]) that a provider (most used, shortcuts, cards, media)
 * puts on the home screen at position [index] of its own list.
 */
open class ImageItem(component: AppComponent, viewType: Int, override val type: WidgetType, val index: Int, entry: ItemInfo)
    : AppItem(component, entry, viewType = viewType), HsiItem {
    /**
     * Kept on the row rather than the holder, because holders are reused; bind reapplies it every
     * time the row is bound.
     */
    private var hideLabels = false

    /**
     * The row's place in its provider's list: the third favourite, at index 2, gets priority 2.
     */
    override val priority: Int get() = index

    fun getEntry(): ItemInfo = info

    override fun setHideLabels(hide: Boolean) {
        hideLabels = hide
    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Runs the base binding first, then shows or hides the label; a holder that is not an
        // IconViewHolder keeps its label as it is.
        super.bind(holder)
        (holder as? IconViewHolder)?.headerTextView?.visibility = if (hideLabels) View.GONE else View.VISIBLE
    }
}

typealias HomeInfoHsi = ImageItem

/** An icon tinted with the theme's text colour, so it reads on the wallpaper. */
class IconDrawable(drawable: Drawable?) : DrawableWrapper(drawable) {
    fun applyTheme(context: Context) {
        // mutate() gives this drawable its own state before the tint, so other users of the same
        // drawable resource are not tinted too; a null wrapped drawable is left as it is.
        wrappedDrawable?.mutate()?.setTint(ThemeResolver.resolve(context, R.attr.onBackgroundColor))
    }
}

/** The component's look: whether the night theme is on. */
class Appearance(private val context: Context) {
    /**
     * Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, so both
     * night-no and night-undefined count as light.
     */
    fun isDarkMode(): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

/**
 * Builds a new Appearance on each call; isDarkMode reads the configuration when it is called, so
 * the answer follows theme changes.
 */
fun AppComponent.appearance() = Appearance(context)

/** A stored item as the home screen's providers list it. */
typealias HomeEntry = ItemInfo

/**
 * Supplies the home screen's rows for stored items: the entries it shows ([getItems]) and the row
 * of each ([createItem], null when the entry is not shown now).
 */
abstract class HsiProvider(private val component: AppComponent, private val controller: HomeController) {
    fun component(): AppComponent = component

    fun controller(): HomeController = controller

    abstract fun getItems(): List<ItemInfo>

    abstract fun createItem(item: ItemInfo): ImageItem?

    /** Stored items changed; [list] holds the changed ones. */
    open fun onHsiChanged(list: List<ItemInfo>) {
    }

    /** The stored list with this index got an entry. */
    open fun onItemInserted(i: Int) {
    }

    open fun onAppsReloaded(list: List<ItemInfo>?) {
    }

    open fun onReset() {
    }
}

/** The favourites row: the stored slots (SaveStore) in their order. */
class ShortcutsHsiProvider(component: AppComponent, controller: HomeController) : HsiProvider(component, controller) {
    /**
     * Reads the favourites again on every call; the order stateTracker returns is the order of the
     * row.
     */
    override fun getItems(): List<ItemInfo> = component().stateTracker.getFavorites()

    override fun createItem(item: ItemInfo): ImageItem? {
        // indexOf uses equals and returns the first match, so a repeated entry gets the index of
        // its first copy, and an entry that is not a favourite gives -1 and no row.
        val i = getItems().indexOf(item)
        // Every favourite gets viewType 0 and type PINNED; its index becomes the row's priority.
        return if (i >= 0) ImageItem(component(), 0, WidgetType.PINNED, i, item) else null
    }
}

/** The home row of the widget placed on the home screen. */
class TutorialItem(component: AppComponent, val entry: WidgetEntry) : ListItem(component, 18), HsiItem, DraggableItem {
    override val type: WidgetType get() = WidgetType.WIDGET

    /** It trades places with the clock (settings' "Move the widget" starts the drag). */
    override fun isDraggable() = true

    /** The widget's view goes into the row's container, sized by the entry. */
    override fun bind(holder: ItemAdapter.TileViewHolder) = entry.bindView((holder as dralalio.launcher.widget.WidgetViewHolder).container)

    /** A long-press opens the widget's fill-screen toggle, growing from the row. */
    override fun onLongClick(holder: ItemAdapter.TileViewHolder, view: View): Boolean {
        // The dialog grows from x 0 and the row's top edge in its parent, so a row 300 px below
        // the top of the list grows from (0, 300).
        component.dialogManager.show(dralalio.launcher.dialog.FillScreenDialog.Args(android.graphics.Point(0, holder.itemView.top), entry))
        // Returning true consumes the long-press.
        return true
    }
}

/** The Google search button of the home screen. */
class GoogleButton(val drawable: Drawable)

/** Sends the home screen's gestures to its listener (the home screen controller). */
object GestureHandler {
    interface Listener {
        /** Swipe down: Google search. */
        fun onSwipeDown()

        fun onSwipeUp()

        fun onDoubleTap(): Boolean

        fun getGoogleButton(): GoogleButton?

        fun setGoogleButton(z: GoogleButton?)
    }

    /**
     * Anyone can read it, but it is written only through setListener.
     */
    var listener: Listener? = null
        private set

    fun setListener(listener: Listener?) {
        this.listener = listener
    }
}

/** A home row that is not backed by a stored item (media player, clock). */
abstract class BaseTile(component: AppComponent, viewType: Int, id: Long = IdFactory.nextOverflowId())
    : ListItem(component, viewType, id), HsiItem
