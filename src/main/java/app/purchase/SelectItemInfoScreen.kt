/*
 * A base screen for picking items keeps a mutable selection, seeded with the constructor's items,
 * and rebuilds its rows on load. The first shouldSkipLoad call and each onReload pass the
 * selection to the subclass's applyItems. updateHSIListAndScrollbarAsync builds, on a background
 * dispatcher, a spacer, an optional extra header, the selected rows, the suggestion rows and then
 * a row for every candidate item, and pushes them to the adapter and scrollbar. setItemSelected
 * and onItemMoved are the ways the selection changes.
 */
package app.purchase

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarEntry
import dralalio.launcher.scrollbar.ScrollbarList
import dralalio.launcher.scrollbar.ScrollbarMode
import dralalio.launcher.util.IdFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Collections

abstract class SelectItemInfoScreen(
        appComponent: AppComponent,
        type: ScreenType,
        private val allItems: List<ItemInfo>,
        private val reorderable: Boolean) : Screen(appComponent, type, arrayOf(4, 9)) {
    /**
     * Starts as a copy of allItems, so every initial item begins selected; its order is the order
     * of the selected rows, which onItemMoved can change.
     */
    val selectedItems: MutableList<ItemInfo> = ArrayList(allItems)
    private var selectedOnly: Boolean = false

    internal object SelectedFirstComparator : Comparator<ItemInfo> {
        override fun compare(lhs: ItemInfo, rhs: ItemInfo): Int {
            // Sort order:
            // * Primary order (descending)
            // * Secondary order (descending)
            // * Alphabetical
            // * Sort key (descending)

            var d = rhs.getPrimaryOrder() - lhs.getPrimaryOrder()
            // Subtracting rhs from lhs puts higher values first: rhs 3 and lhs 1 give 2, so lhs
            // sorts after rhs.
            if (d != 0) return d

            d = rhs.getSecondaryOrder() - lhs.getSecondaryOrder()
            if (d != 0) return d

            d = lhs.description.compareTo(rhs.description)
            if (d != 0) return d

            // The last tie-break is by descending row id, so ids 5 and 9 put the item with id 9
            // first.
            return rhs.getRow().id - lhs.getRow().id
        }
    }

    override fun getTitle(): CharSequence {
            val quantity = selectedItems.size
            // The quantity is passed twice: once to choose the plural form and once as the format
            // argument.
            return appComponent.context.resources.getQuantityString(R.plurals.select_apps, quantity, quantity)
        }

    open val isSelectedOnly: Boolean
        get() = selectedOnly

    private val header = HeaderItem(appComponent, R.drawable.ic_done_white_24dp, this)

    private val selectedHeader = ScrollbarEntry(context.getDrawable(R.drawable.ic_done_white_24dp), appComponent.context.getString(R.string.section_current_selection), ScrollbarMode.SELECTED)
    private val suggestionsHeader = ScrollbarEntry(context.getDrawable(R.drawable.ic_outline_light_bulb_24dp), appComponent.context.getString(R.string.add_favorites_suggestions_title), ScrollbarMode.SUGGESTIONS)

    override fun getHeaderItem(): HeaderItem {
        return header
    }

    open fun isItemVisible(item: ItemInfo): Boolean {
        return true
    }

    open fun getExtraHeader(): ListItem? {
        return null
    }

    abstract fun applyItems(items: List<ItemInfo>)

    /**
     * Selecting an item already present, or deselecting one that is absent, changes nothing and
     * sends no notification; new selections are appended at the end.
     */
    fun setItemSelected(item: ItemInfo, `val`: Boolean) {
        if (`val`) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item)
                notifySelectionChanged()
            }
        } else {
            if (selectedItems.remove(item)) {
                notifySelectionChanged()
            }
        }
    }

    /**
     * Sorts a copy with SelectedFirstComparator and keeps at most the first 8, so 12 items yield
     * the top 8.
     */
    protected open fun sortAndLimit(items: List<ItemInfo>): List<ItemInfo> {
        val list = ArrayList<ItemInfo>(items)
        list.sortWith(SelectedFirstComparator)
        if (list.size > 8) {
            return list.subList(0, 8)
        } else {
            return list
        }
    }

    private var listInitialized = false
    /**
     * The first call applies the selection and returns false so a load happens; later calls defer
     * to the base class.
     */
    override fun shouldSkipLoad(): Boolean {
        if (!listInitialized) {
            listInitialized = true
            applyItems(selectedItems)
            return false
        }
        return super.shouldSkipLoad()
    }

    override fun onReload() {
        super.onReload()

        applyItems(selectedItems)
    }

    var itemCount: Int = 0
        private set

    override suspend fun updateHSIListAndScrollbarAsync() {
        // The rows are built on a background dispatcher from a copy of the selection, so a toggle
        // meanwhile can't change the list under it. The adapter is updated only after withContext
        // returns.
        val selectedItems = ArrayList(selectedItems)
        // The copied selection shadows the field, so every check inside the block sees the
        // snapshot.
        val result = withContext(Dispatchers.Default) {
            val allItems: List<ItemInfo>
            if (isSelectedOnly) {
                allItems = selectedItems
            } else {
                allItems = appComponent.saveStore.getAll().filter { isItemVisible(it) }
            }

            // Sorted, limited items plus the initial items, each once (a row's id must be unique), keeping only visible ones that are not selected
            val suggestions = (sortAndLimit(allItems) + this@SelectItemInfoScreen.allItems).distinct().filter { isItemVisible(it) && !selectedItems.contains(it) }

            // The capacity covers the candidates, the suggestions and two extra rows for the
            // spacer and the optional header.
            val settings = ScrollbarList(appComponent, allItems.size + suggestions.size + 2)
            settings.add(SpacerItem(appComponent, appComponent.panelLayout.computeToolbarHeight()))
            getExtraHeader()?.let { settings.add(it) }

            for (item in selectedItems) {
                settings.add(ItemInfoItem(appComponent, this@SelectItemInfoScreen, item, true, IdFactory.encodeSqlKeyWrite(item), selectedHeader, reorderable))
            }
            for (item in suggestions) {
                settings.add(ItemInfoItem(appComponent, this@SelectItemInfoScreen, item, false, IdFactory.encodeSqlKeyWrite(item), suggestionsHeader, false))
            }

            // Each candidate is appended after the suggestions, checked when it is in the
            // snapshot, never reorderable, and given no id or section header.
            for (item in allItems) {
                settings.add(ItemInfoItem(appComponent, this@SelectItemInfoScreen, item, selectedItems.contains(item), reorderable = false))
            }

            // The count returned is the number of candidates, not the number of rows; it is stored
            // in itemCount only after the adapter is updated.
            Pair(settings, allItems.size)
        }
        setItems(result.first.items)
        updateScrollbar(result.first.count)
        this.itemCount = result.second
    }

    /**
     * A move succeeds only when both positions hold selected ItemInfoItem rows. Moving from row 1
     * to row 2 swaps those rows and the matching entries in selectedItems, so the new order
     * reaches applyItems.
     */
    override fun onItemMoved(from: Int, to: Int): Boolean {
        if (!reorderable) return false

        val afrom = items[from] as? ItemInfoItem
                ?: return false
        val ato = items[to] as? ItemInfoItem
                ?: return false

        val fromInfo = selectedItems.indexOf(afrom.item)
        val toInfo = selectedItems.indexOf(ato.item)
        // indexOf gives -1 for an unselected item, and this check stops a swap with that index.
        if (!selectedItems.contains(afrom.item) || !selectedItems.contains(ato.item)) return false

        Collections.swap(items, from, to)
        Collections.swap(selectedItems, fromInfo, toInfo)
        adapter.moveItem(from, to)
        return true
    }

    companion object
}
