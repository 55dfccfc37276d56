/*
 * Holds the fast scrollbar's sections and flags, and pushes every change to the attached
 * FastScrollbar through refresh. The FastScrollbar registers itself with attach; until then
 * refresh does nothing. setSectionWithActions rebuilds the section list. setVisible and hideInHome
 * feed isShown, which the FastScrollbar reads to choose its visibility.
 */
package dralalio.launcher.scrollbar

import android.content.SharedPreferences
import app.purchase.AppItem
import app.purchase.ScreenType
import app.purchase.ScreenNavigator
import dralalio.launcher.core.AppComponent

/** The fast scrollbar's state: its sections, and whether it shows and is being dragged. */
class ScrollbarController(val host: AppComponent, navigator: ScreenNavigator, preferences: SharedPreferences) {

    var hideInHome = false
        set(value) {
            field = value
            refresh()
        }
    private var visible = false
    val isVisible get() = visible
    /**
     * Written by setBusy from track touches, and cleared by reset or hide.
     */
    private var busy = false
    /** The track on screen (HomeGridController's FastScrollbar). */
    private var scrollbar: FastScrollbar? = null

    /** The all-apps list's sections: the favourites star, then its apps' rows by initial. */
    var sections: List<ScrollbarEntry> = emptyList()
        private set

    /** True while the user drags the scrollbar handle. */
    fun isBusy() = busy

    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    fun attach(scrollbar: FastScrollbar) {
        this.scrollbar = scrollbar
        refresh()
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        refresh()
    }

    /** The track shows while visible and holding sections, on home unless hidden there. */
    fun isShown() = isVisible && sections.isNotEmpty() &&
        !(hideInHome && host.backHandler.getScreenState() == ScreenType.HOME)

    /** Shows or hides the track and redraws its sections. */
    fun refresh() {
        scrollbar?.refresh()
    }

    /** Takes the all-apps list's sections, and a section for each new initial among its app rows. */
    fun setSectionWithActions(list: Any?) {
        // A null or non-list argument leaves the sections as they were. Elements that are not
        // ScrollbarEntry are dropped.
        val entries = ArrayList((list as? List<*>)?.filterIsInstance<ScrollbarEntry>() ?: return)
        // Positions are indices in the fallback screen's item list, so rows that are not apps
        // still count.
        host.backHandler.getFallbackScreen().getItems().forEachIndexed { index, item ->
            val initial = (item as? AppItem)?.info?.label?.firstOrNull()?.uppercase() ?: return@forEachIndexed
            // Only the last entry is compared, so labels out of order repeat a section: apple,
            // banana, avocado give A, B, A.
            if (entries.lastOrNull()?.label != initial) {
                entries += ScrollbarEntry(null, initial, ScrollbarMode.ALPHABET).also { it.position = index }
            }
        }
        sections = entries
        refresh()
    }

    /** Ends a drag of the handle. */
    fun reset() {
        busy = false
    }

    /** Ends a drag as home stops; the track shows again with home. */
    fun hide() = reset()
}
