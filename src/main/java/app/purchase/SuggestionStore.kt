package app.purchase

/**
 * Keeps a list of suggestion items for each route.
 */
interface SuggestionStore {
    fun setItems(route: Route, items: List<SuggestionItem>)

    fun getItems(route: Route): List<SuggestionItem>

    companion object {
        // Exposed as a static field for Java callers.
        @JvmField
        val DEFAULT: SuggestionStore = DefaultSuggestionStore()
    }
}
