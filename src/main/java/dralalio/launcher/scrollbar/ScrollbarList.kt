/*
 * Collects a screen's rows and its scrollbar sections in build order. Each section records how
 * many rows existed when it was added, so a caller adds a section just before the rows it heads.
 * When done, the caller reads both lists or destructures them.
 */
package dralalio.launcher.scrollbar

import android.graphics.drawable.Drawable
import app.purchase.ListItem
import dralalio.launcher.core.AppComponent

/** What a scrollbar section jumps to. */
enum class ScrollbarMode { FAVORITES, SELECTED, SUGGESTIONS, ALPHABET }

/** A scrollbar section: its icon or label, and the rows it starts at. */
class ScrollbarEntry(val icon: Drawable?, val label: String, val mode: ScrollbarMode) {
    var position: Int = 0
}

typealias ScrollbarSection = ScrollbarEntry

/**
 * The rows of a list screen as they are built, with the scrollbar sections among them: a section
 * starts at the row added after it.
 */
open class ScrollbarList(val host: AppComponent, capacity: Int) {
    /**
     * The explicit JVM names keep these property getters from clashing with the getItems and
     * getSections functions below.
     */
    @get:JvmName("itemList")
    val items = ArrayList<ListItem>(capacity)
    @get:JvmName("sectionList")
    val sections = ArrayList<ScrollbarEntry>()
    val count: Int get() = items.size

    fun add(item: ListItem) {
        items.add(item)
    }

    fun addItem(item: ListItem) = add(item)

    fun getItems(): List<ListItem> = items

    fun getSections(): List<ScrollbarEntry> = sections

    fun addSection(section: ScrollbarEntry) {
        // Example: after three rows, a section added now points at row 3.
        section.position = items.size
        sections.add(section)
    }

    operator fun component1(): List<ListItem> = items
    operator fun component2(): List<ScrollbarEntry> = sections
}
