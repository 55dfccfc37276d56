/*
 * Stores lists of suggestions keyed by Route, and DEFAULT is one shared in-memory instance. Each
 * setItems call replaces the whole list for its route.
 */
package app.purchase

interface SuggestionStore {
    fun setItems(route: Route, items: List<SuggestionItem>)

    fun getItems(route: Route): List<SuggestionItem>

    companion object {
        @JvmField
        val DEFAULT: SuggestionStore = DefaultSuggestionStore()
    }
}

/** Names one list of suggestions. */
data class Route(val name: String)

interface SuggestionItem

private class DefaultSuggestionStore : SuggestionStore {
    private val items = HashMap<Route, List<SuggestionItem>>()

    override fun setItems(route: Route, items: List<SuggestionItem>) {
        this.items[route] = items
    }

    /**
     * A route with no stored list returns an empty list instead of null.
     */
    override fun getItems(route: Route): List<SuggestionItem> = items[route] ?: emptyList()
}
