/*
 * Small wrappers over the component's stores that the search screen uses. They cover the stored
 * apps it can match, its query history in the shared preferences, recently installed apps found
 * through the package manager, lookup by row id, and the search field's focus and visibility. Each
 * wrapper keeps no state beyond the component, so the extension functions near the end build a new
 * one on each call.
 */
package app.purchase

import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherPanelLayout
import dralalio.launcher.util.hideKeyboard

/*
 * What SearchScreen reaches on the component: the apps it matches, the search history, recently
 * installed apps and the search field's focus.
 */

/** The stored apps that search matches: the visible ones, and the user's hidden apps after them. */
class SearchAppSource(private val host: AppComponent) {
    /**
     * Returns the same object, so callers reach the app lists through it without building another
     * wrapper.
     */
    fun appLists() = this

    /**
     * An app is listed only if it reports itself visible and is absent from the hidden feed, so a
     * hidden app never shows twice.
     */
    fun visibleApps(): List<BaseEntity> = host.saveStore.getAll().filter { it.isVisible() && !host.feeds().hidden().containsItem(it) }

    /** The hidden-apps list that the "Hidden apps" setting edits (feed 9). */
    fun hiddenApps(): List<BaseEntity> = host.feeds().hidden().items

    /** Apps left out of the empty-query suggestions: the hidden ones. */
    fun excludedApps(): List<BaseEntity> = hiddenApps()
}

/** The queries searched before, newest first, kept in the preferences (at most [MAX]). */
class SearchHistory(private val host: AppComponent) {
    /**
     * Nothing stored yet gives an empty list, and empty pieces left by the newline split are
     * dropped.
     */
    fun getAll(): List<String> =
        host.sharedPreferences.getString(KEY, null)?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()

    fun add(query: String) {
        // The query moves to the front and any older copy is removed. For example, adding "a" to
        // ["b", "a"] gives ["a", "b"], and the list is then cut to MAX entries.
        val list = (listOf(query) + getAll().filter { it != query }).take(MAX)
        // apply() writes the preferences asynchronously, but the next getAll already sees the new
        // value.
        host.sharedPreferences.edit().putString(KEY, list.joinToString("\n")).apply()
    }

    companion object {
        const val KEY = "dralalio.launcher.key.SEARCH_HISTORY"
        const val MAX = 20
    }
}

/** Apps installed in the last [WINDOW_MS] (from the package manager's first install time). */
class InstallTracker(private val host: AppComponent) {
    /**
     * Only active slots are checked. A package the package manager no longer knows throws
     * NameNotFoundException and is left out instead of failing the whole list.
     */
    fun recentlyInstalledIds(): List<Int> {
        val pm = host.context.packageManager
        val since = System.currentTimeMillis() - WINDOW_MS
        return host.saveStore.activeSlots().filter {
            try {
                pm.getPackageInfo(it.getRepository().packageName, 0).firstInstallTime > since
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }.map { it.getRow().id }
    }

    companion object {
        /**
         * 2 × 24 × 3600 × 1000 = 172,800,000 ms, which is two days.
         */
        const val WINDOW_MS = 2 * 24 * 3600 * 1000L
    }
}

/** Looks stored apps up by their App table id. */
class AppRegistry(private val host: AppComponent) {
    fun findById(id: Int): BaseEntity? = host.saveStore.getSlot(id)
}

/** The search field at the top of the all-apps list (HomeActivity's R.id.search_field). */
class SearchField(private val host: AppComponent) {
    /**
     * The field is looked up again on every access, and it is null while no root view is attached.
     */
    private val field: EditText? get() = host.rootView?.rootView?.findViewById(R.id.search_field)

    /** Losing focus clears the field and hides the keyboard. */
    fun setFocused(focused: Boolean) {
        // Passing true does nothing, because only losing focus has an effect.
        if (!focused) {
            field?.run {
                text.clear()
                clearFocus()
            }
            hideKeyboard(host.rootView)
        }
    }

    /** The field shows above a screen with a search bar, and on the search screen. */
    fun show(screen: Screen) {
        (field?.parent as? View)?.visibility = if (screen.getSearchBar() != null || screen.isSearchEnabled) View.VISIBLE else View.GONE
    }
}

/**
 * Each of these calls builds a new wrapper over the component.
 */
fun AppComponent.searchHistory() = SearchHistory(this)
fun AppComponent.installTracker() = InstallTracker(this)
fun AppComponent.appRegistry() = AppRegistry(this)
fun AppComponent.searchBar() = SearchField(this)
fun AppComponent.layoutConfig() = panelLayout
fun LauncherPanelLayout.headerHeight() = computeToolbarHeight()

/** The label as search matches it: the stored normalized label (TextNormalizer's form, as the query's). */
fun BaseEntity.searchName(): String = description

/**
 * An app counts as launchable only when it is both available and enabled.
 */
fun BaseEntity.isLaunchable(): Boolean = isAvailable() && isEnabled()
