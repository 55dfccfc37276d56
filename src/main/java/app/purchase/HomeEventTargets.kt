/*
 * Gives the home activity and the component the objects that event handling calls into. The dock,
 * selection mode, context bar and home actions are each one file-level instance, shared by every
 * activity and component, and their methods do nothing. The scroller, item launcher and widget
 * manager are built new on each getter call around the component that asked. Only scrollToTop,
 * launch and allotWidgetId act: they scroll the root list, open an item, or show the widget
 * picker.
 */
package app.purchase

import android.app.Activity
import android.graphics.Point
import android.os.IBinder
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity

/*
 * What the event bus (EventBus.handleEvent) reaches on the home activity and the component.
 * This launcher has no dock, selection mode, window-animation or filter/pin/hide action bar: those
 * events arrive and do nothing. Scrolling to the top and launching an item are real.
 */

/** The home screen's dock (none in this launcher). */
class HomeDock {
    fun replace() {}
    fun setEntered(entered: Boolean) {}
    fun touchOff(holder: RecyclerView.ViewHolder) {}
}

/** The multi-select mode of the list (none in this launcher). */
class SelectionMode {
    fun unEnter() {}
    fun exit(animate: Boolean) {}
    fun unEnterAndFinish() {}
}

/** The bar that shows the name of the item under the finger (none in this launcher). */
class ContextBar {
    fun update(text: CharSequence) {}
}

private val dock = HomeDock()
private val selectionMode = SelectionMode()
private val contextBar = ContextBar()

fun HomeActivity.getDock() = dock
fun HomeActivity.getSelectionMode() = selectionMode
fun HomeActivity.getContextBar() = contextBar
fun HomeActivity.getUpdateTarget(): String? = null

/** Reopens the home screen style chooser; the style is fixed in this launcher, so nothing opens. */
fun HomeActivity.changeHomescreenStyle(returnAndSetInProgressBoolean: Boolean, overrideStartSettings: Boolean) {}

/** Scrolls the home list back to its first row. */
class ListScroller(private val host: AppComponent) {
    /**
     * Acts only when the component's root view is a RecyclerView; any other root, or null, makes
     * the call do nothing. The selectionMode argument is not read.
     */
    fun scrollToTop(selectionMode: SelectionMode) {
        (host.rootView as? RecyclerView)?.scrollToPosition(0)
    }
}

/** Opens items from the home screen. */
class ItemLauncher(private val host: AppComponent) {
    fun launch(activity: Activity, item: ItemInfo) {
        // The activity's decor view is the view the item opens from; for an ItemOp its visible
        // rect becomes the launch bounds, so the app opens from the whole window rather than from
        // a row.
        item.open(host, activity.window.decorView)
    }
}

/** App widget ids are allotted by the widget picker itself (PrimaryWidgetPreview), which this opens. */
class HomeWidgetManager(private val host: AppComponent) {
    fun allotWidgetId(activity: Activity) { PrimaryWidgetPreview.show(host) }
}

/** Window animations and the filter/pin/hide actions (none in this launcher). */
class HomeActions {
    fun start(token: IBinder, point: Point) {}
    fun filter(activity: Activity) {}
    fun pin(activity: Activity) {}
    fun hide(activity: Activity) {}
}

private val homeActions = HomeActions()

fun AppComponent.getListScroller() = ListScroller(this)
fun AppComponent.getItemLauncher() = ItemLauncher(this)
fun AppComponent.getWidgetManager() = HomeWidgetManager(this)
/**
 * Window animations and the dagger actions both return the one shared HomeActions, so both getters
 * reach the same no-op methods.
 */
fun AppComponent.getWindowAnimations() = homeActions
fun AppComponent.getDaggerActions() = homeActions
fun AppComponent.getWeatherManager() = navigator
