package app.purchase

import android.text.TextUtils
import android.util.LruCache
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.SearchHighlightType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete
import java.util.concurrent.atomic.AtomicInteger

/**
 * Search screen: matches the query against apps and Sesame shortcuts.
 */
class SearchScreen(
    private val component: AppComponent,
    screen: Screen
) : Screen(component, ScreenType.SEARCH, arrayOf(9), screen), SuggestOnComplete {

    class IndexedMatch(private val item: BaseEntity, private val position: Int): Comparable<IndexedMatch> {
        fun getItem(): BaseEntity {
            return item
        }

        override fun compareTo(other: IndexedMatch): Int {
            // Lower match index sorts first. sort() is stable, so apps matching at the same index
            // keep their source order.
            return position - other.position
        }
    }

    override val isSearchEnabled: Boolean = true

    /**
     * The current search query text.
     */
    private var query: String = ""

    /**
     * The query text as it was before the most recent setQuery().
     */
    private var previousQuery: String = ""

    /**
     * HSI header (a spacer).
     */
    private val headerItem: SpacerItem = SpacerItem(component, component.layoutConfig().headerHeight())

    private val dataSource = SearchAppSource(component)

    /**
     * The most recent search results received from the bridge (null until any arrive).
     */
    private var lastResults: SearchResults? = null

    private val shortcutCache = LruCache<String, ShortcutPreference>(32)
    private val idCounter = AtomicInteger(0)

    private fun nextId() = idCounter.incrementAndGet()

    /**
     * Shortcuts without an id are skipped. Cached items keep their id across rebuilds, and an
     * evicted shortcut is recreated with a fresh id from the counter.
     */
    private fun getOrCreateItem(shortcut: SesameShortcut): ShortcutPreference? = shortcut.id?.let {
        shortcutCache.get(it) ?: ShortcutPreference(component, shortcut, nextId()).also {
            shortcutCache.put(shortcut.id, it)
        }
    }

    override fun onClose() {
        super.onClose()

        component.searchBar().setFocused(false)

        // Remember the query, if not empty.
        if (!TextUtils.isEmpty(query)) {
            // Only non-empty queries are added to the search history.
            component.searchHistory().add(query)
        }

        // Clear query text.
        query = ""
        // Reset with the query so the next session's first keystroke is not compared to old text.
        previousQuery = ""
    }

    override fun getQueryText(): CharSequence {
        return query
    }

    private val queryNormalizer = TextNormalizer(component)

    private fun matchApp(item: BaseEntity, normalizedQuery: String, isFirstChar: Boolean): IndexedMatch? {
        // A one-character query matches only name prefixes. Longer queries match anywhere in the
        // name, ranked by first occurrence.
        if (isFirstChar && !item.searchName().startsWith(normalizedQuery)) {
            return null
        }

        val firstMatchIndex = item.searchName().indexOf(normalizedQuery)
        if (firstMatchIndex != -1) {
            return IndexedMatch(item, firstMatchIndex)
        }
        return null
    }

    suspend fun getEmptyQueryHsiList(): List<ListItem> = withContext(kotlinx.coroutines.Dispatchers.Default) {
        // EMPTY QUERY: render recent set + hotkeys.
        // Calculate recent set.
        val recentShortcuts = component.installTracker().recentlyInstalledIds()
        val recentItems = component.sesame.getRecentAppIds()
        val hotKeys = component.sesame.getRecentAppShortcuts()
        val hasResults = recentShortcuts.isNotEmpty() || recentItems.isNotEmpty()
        val hasHotKeys = !hotKeys.isEmpty()

        if (!hasResults && !hasHotKeys) {
            // With nothing to show, the list is empty and has no header spacer.
            return@withContext ArrayList<ListItem>(0)
        }

        val filterList = dataSource.appLists().excludedApps()

        // Construct new empty query HSI list: display recent items, if available.
        val updatedList = ArrayList<ListItem>().also { hsiList ->
            // Add spacer.
            hsiList.add(headerItem)
            // Size just after the header. The first row added after it, of any kind, gets
            // SE_HI_OPEN_HOTKEY and every later row gets SE_HI_NONE.
            val lastEmptySize = hsiList.size

            if (hasResults) {
                // Add recent rows.
                (recentShortcuts + recentItems)
                    .mapIndexed { i, value ->
                        val reason = if (i < recentShortcuts.size) {
                            // Recently installed app.
                            SearchHighlightType.SE_HI_RECENTLY_INSTALLED
                        } else {
                            SearchHighlightType.SE_HI_NONE
                        }
                        component.appRegistry().findById(value)
                            ?.takeIf { it.isLaunchable() && !filterList.contains(it) }
                            ?.let { SearchHintItem(component, it, reason) }
                    }
                    .filterNotNull()
                    .toList()
                    .also {
                        hsiList.addAll(it)
                    }
            }

            // Add hotkeys.
            hotKeys.forEach { shortcut ->
                val reason = if (hsiList.size == lastEmptySize) {
                    // Hotkeys are highlighted only when no recent rows were added before them.
                    SearchHighlightType.SE_HI_OPEN_HOTKEY
                } else {
                    SearchHighlightType.SE_HI_NONE
                }
                getOrCreateItem(shortcut)?.let { hsiList.add(SearchHintItem(component, it, reason)) }
            }
        }

        updatedList
    }

    private fun buildQueryHsiList(newQuery: String, results: SearchResults?, scope: CoroutineScope): List<ListItem>? {
        // Look for text matches in apps.
        val normalizedQuery: String = queryNormalizer.normalize(newQuery)

        val isSingleChar = normalizedQuery.length == 1
        val allApps = dataSource.appLists().visibleApps()
            .mapNotNullTo(ArrayList<IndexedMatch>()) { matchApp(it, normalizedQuery, isSingleChar) }
            .apply {
                sort()
            }

        // Look for hidden app matches: apps previously hidden by the user (but matching our query).
        val hiddenApps = dataSource.appLists().hiddenApps()
            .mapNotNullTo(ArrayList<IndexedMatch>()) { matchApp(it, normalizedQuery, isSingleChar) }
            .apply {
                sort()
            }

        // Returning null lets the caller skip submitting a list for a cancelled update.
        if (!scope.isActive) {
            return null
        }

        // Query shortcut items (disabled for single char queries); this screen is passed as
        // callback for queries of two or more characters.
        val resultsRef = if (!isSingleChar) {
            // This screen is registered as the callback only when the raw query has two or more
            // characters. Its asynchronous results arrive through onComplete().
            component.sesame.searchShortcuts(newQuery, this)
        } else {
            null
        }

        if (!scope.isActive) {
            return null
        }

        // Create a new HSI list.
        val hsiList = ArrayList<ListItem>()
        // Add spacer.
        hsiList.add(headerItem)
        val lastEmptySize = hsiList.size

        // Add calculated app matches.
        allApps.forEach { rank ->
            val reason = if (hsiList.size == lastEmptySize) {
                SearchHighlightType.SE_HI_OPEN_HOTKEY
            } else {
                SearchHighlightType.SE_HI_NONE
            }
            hsiList.add(SearchHintItem(component, rank.getItem(), reason))
        }

        // Add hidden matches.
        hiddenApps.forEach { rank -> hsiList.add(SearchHintItem(component, rank.getItem(), SearchHighlightType.SE_HI_HIDDEN)) }

        // No results = no shortcut suggestion rows.
        resultsRef?.let { found ->
            // Add shortcut suggestions.
            found.shortcutResults?.forEach { shortcut ->
                getOrCreateItem(shortcut)?.let {
                    val reason = if (hsiList.size == lastEmptySize) {
                        SearchHighlightType.SE_HI_OPEN_HOTKEY
                    }
                    else {
                        SearchHighlightType.SE_HI_NONE
                    }
                    hsiList.add(SearchHintItem(component, it, reason))
                }
            }

            // Calculate quick search item matches.
            val quickSearchShortcut = found.quickSearchResults?.firstOrNull()

            // Add quick search matches.
            quickSearchShortcut?.let { shortcut ->
                val reason: SearchHighlightType = if (hsiList.size == lastEmptySize) {
                    SearchHighlightType.SE_HI_OPEN_HOTKEY
                } else {
                    SearchHighlightType.SE_HI_NONE
                }
                getOrCreateItem(shortcut)?.let { item ->
                    hsiList.add(SearchHintItem(component, item, reason))
                }
            }
        }

        // Add suggestions from the most recent asynchronous results, when they are for this query.
        results?.takeIf { it.queryTerm == newQuery }?.suggestions?.forEach { shortcut ->
            getOrCreateItem(shortcut)?.let {
                val reason = if (hsiList.size == lastEmptySize) {
                    SearchHighlightType.SE_HI_OPEN_HOTKEY
                } else {
                    SearchHighlightType.SE_HI_NONE
                }
                hsiList.add(SearchHintItem(component, it, reason))
            }
        }

        // Final item in list is an optional "market search" item.
        if (!isSingleChar) {
            // The market search row is added only for multi-character queries, and always last.
            hsiList.add(MarketSearchItem(component, this))
        }
        return hsiList
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        // Snapshot of the query, so a setQuery() during the delay or the build cannot mix two
        // queries in one list.
        val immutableQuery = query
        when {
            immutableQuery.isEmpty() -> {
                // EMPTY QUERY: render recent set + hotkeys.
                val updatedList = getEmptyQueryHsiList()

                // Update HSI adapter.
                setItems(updatedList)
            }
            else -> {
                // One character added to a query longer than four characters (except at
                // power-of-two lengths): wait before updating.
                if (immutableQuery.length > 4 &&
                        (immutableQuery.length - 1 and immutableQuery.length) != 0 &&
                        immutableQuery.length - previousQuery.length == 1) {
                    // Debounces typing on longer queries: the query must exceed four characters,
                    // have a length that is not a power of two ((n - 1) and n is zero only then)
                    // and be exactly one character longer than before. Length 7 waits 500 ms (6
                    // and 7 = 6); length 8 does not (7 and 8 = 0); deletions and pastes never
                    // wait.
                    delay(500)
                }

                val updatedList = withContext(kotlinx.coroutines.Dispatchers.Default) {
                    buildQueryHsiList(immutableQuery, lastResults, this)
                }

                updatedList?.let { setItems(it) }
            }
        }
    }

    override fun onComplete(results: SearchResults) {
        val last = lastResults
        // Results are accepted if none are stored yet, or if they carry a newer iteration for a
        // different query term. Same-term or older results are dropped without triggering a
        // refresh.
        if (last == null || (last.iter < results.iter && last.queryTerm != results.queryTerm)) {
            lastResults = results
            onResultsChanged()
        }
    }

    fun getQuery(): String = query

    fun isQueryEmpty(): Boolean {
        return query.isEmpty()
    }

    fun setQuery(query: String) {
        // Kept so the debounce can tell a single appended character from other edits.
        previousQuery = this.query
        this.query = query
        onQueryChanged()
    }

    companion object
}
