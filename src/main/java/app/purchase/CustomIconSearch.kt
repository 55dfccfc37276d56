/*
 * Searches icon names off the main thread and passes the matches to the search page. Constructing
 * the object starts a coroutine on launcher; the result is built on Dispatchers.Default and then
 * handed to iconPack.onSearchResult back in the launcher's context. The query is normalized and
 * lowercased, then matched as a substring against either the custom icons or the first icon
 * package, depending on whether it contains packageName. Matches from the package are ordered by
 * where the query occurs in each name.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconPackage
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomIconSearch(
    private var launcher: AppComponent,
    private val iconPack: CustomIconSearchPage,
    private val iconList: List<IconPackage>,
    private val customIcons: List<LauncherIcon>,
    private val packageName: String?,
    private val searchText: String?,
    private val normalizer: TextNormalizer
) {
    init {
        launcher.launch {
            val searchResult =
                withContext(Dispatchers.Default) { buildSearchResult() }
            iconPack.onSearchResult(searchResult)
        }
    }

    private fun buildSearchResult(): SearchResult {
        // A null or empty query skips normalization and yields no icons with an empty query
        // string.
        if (searchText.isNullOrEmpty()) {
            return SearchResult(
                ArrayList(),
                ""
            )
        }
        // Only the query is lowercased, not the icon names, so names are matched as stored.
        val searchText = normalizer.normalize(this.searchText, false).lowercase(Locale.getDefault())
        return SearchResult(
            filterIcons(
                packageName,
                searchText,
                customIcons,
                iconList
            ),
            searchText
        )
    }

    private fun filterIcons(
        packageName: String?,
        queryText: String,
        customIcons: List<LauncherIcon>,
        packages: List<IconPackage>
    ): List<LauncherIcon> {
        val matchingIcons: MutableList<IconMatch> = ArrayList()
        // If normalization leaves an empty query, nothing matches and an empty list is returned.
        if (queryText.isNotEmpty()) {
            // A query that contains the package name searches the custom icons, otherwise the first icon package.
            if (packageName == null || packageName.isEmpty() || !queryText.contains(packageName)) {
                if (packages.isNotEmpty()) {
                    // Only the first package is searched; any further packages are ignored.
                    val iconPackage = packages[0]
                    for (icon in iconPackage.icons) {
                        // For example, the name "camera_alt" with the query "alt" gives position
                        // 7.
                        val position = icon.name.indexOf(queryText)
                        if (position != -1) {
                            matchingIcons.add(IconMatch(
                                LauncherIcon(
                                    launcher, this.iconPack, icon
                                ), position)
                            )
                        }
                    }
                    // Ascending position puts names where the query appears earliest first;
                    // Collections.sort is stable, so ties keep package order.
                    Collections.sort(matchingIcons, MatchPositionComparator())
                }
            } else {
                // For example, packageName "mail" with the query "gmail" takes this branch. Custom
                // icon matches keep list order and are not sorted.
                for (icon in customIcons) {
                    val pos = icon.icon.name.indexOf(queryText)
                    if (pos != -1) {
                        matchingIcons.add(IconMatch(
                            icon, pos
                        ))
                    }
                }
            }
        }
        // Drops the positions while keeping the match order.
        val resultIcons: MutableList<LauncherIcon> = ArrayList(matchingIcons.size)
        for (match in matchingIcons) {
            resultIcons.add(match.icon)
        }
        return resultIcons
    }

    inner class MatchPositionComparator : Comparator<IconMatch> {
        override fun compare(o1: IconMatch, o2: IconMatch): Int {
            // Positions are indexOf results that are never -1 here, so they are non-negative and
            // the subtraction cannot overflow.
            return o1.position - o2.position
        }
    }

    class SearchResult(val icons: List<LauncherIcon>, val query: String)
    class IconMatch(val icon: LauncherIcon, val position: Int)
}
