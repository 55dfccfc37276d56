/*
 * Screen that searches the given icon pack entries and lists the matching icons. search records
 * the query and passes the previous results and cursor to a new CustomIconSearch. onSearchResult
 * then stores the returned cursor and icons and shows them below the parent's header item.
 * Drawables are cached by rank in an LRU, and clicks go straight to the listener. stop clears the
 * query and cursor, so the title falls back to empty.
 */
package app.purchase

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.LruCache
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconPack
import dralalio.launcher.icon.IconPackage
import dralalio.launcher.icon.IconSelection

class CustomIconSearchPage(component: AppComponent,
                           private val iconPack: IconPack,
                           private val icons: List<IconPackage>,
                           private val listener: IconListener) :
        Screen(component, ScreenType.CUSTOM_ICON_SEARCH, arrayOf(), listener as? Screen), IconCache {

    private var query: String? = null
    private var cursor: String? = null
    private var results: List<LauncherIcon> = ArrayList()
    private val normalizer = TextNormalizer(component)
    /**
     * Holds up to 100 drawables keyed by rank and drops the least recently used one; on a miss,
     * getIcon returns null.
     */
    private val drawableCache = LruCache<Int, Drawable>(100)

    override val isSearchEnabled: Boolean = true

    override val loader = IconDrawableLoader(component.context, iconPack.packageName)


    override fun iconPack(): IconPack = iconPack



    fun onDataUpdated(entries: List<BaseEntity>,
                               dockings: List<BaseEntity>,
                               hooks: List<BaseEntity>) {

    }

    override fun stop() {
        super.stop()
        query = null
        cursor = null
    }

    override fun start() {
        super.start()
    }


    fun isQueryEmpty(): Boolean {
        return TextUtils.isEmpty(query)
    }

    override fun getTitle(): CharSequence = query ?: ""

    fun onSearchResult(result: CustomIconSearch.SearchResult) {
        // Results that arrive after another screen has taken over the back handler are dropped
        // without touching any state.
        if (appComponent.backHandler.getScreen() != this) {
            return
        }
        // The cursor and results saved here are passed to the next search call.
        cursor = result.query
        results = result.icons
        // The listener's search field stays above the results.
        setItems(listOfNotNull(parent?.getHeaderItem()) + results)
    }

    fun search(newQuery: String) {
        query = newQuery
        // constructing the search starts it
        CustomIconSearch(appComponent, this, icons, results, cursor, newQuery, normalizer)
    }

    override fun getIcon(rank: Int): Drawable? {
        return drawableCache[rank]
    }

    override fun cacheIcon(rank: Int, drawable: Drawable) {
        drawableCache.put(rank, drawable)
    }

    override fun onIconClick(entry: IconSelection) {
        listener.onIconClick(entry)
    }
}
