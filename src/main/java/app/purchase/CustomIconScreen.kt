/*
 * Lists every icon of the session's current icon pack for one app, under a search field; typing
 * moves to a search page and clearing the field comes back. The pack's icon names are built once
 * and stored back in the session, and drawables are cached by rank in an LRU cache. A tap loads
 * the drawable and saves it as PNG bytes through CustomIconDao on the IO dispatcher. refreshIcon
 * then rebuilds the app's record and flushes the change.
 */
package app.purchase

import android.graphics.drawable.Drawable
import android.text.TextWatcher
import android.util.LruCache
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.AppFilterIconProvider
import dralalio.launcher.icon.IconEntry
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.icon.IconPack
import dralalio.launcher.icon.IconPackInfo
import dralalio.launcher.icon.IconPackage
import dralalio.launcher.icon.IconSelection
import dralalio.launcher.savesystem.AppRecordBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chosen icon pack's icons for one app (OPEN_CUSTOM_ICON_DIALOG), below a search field whose
 * text is searched on CustomIconSearchPage. The icon tapped in either list becomes the app's icon.
 */
class CustomIconScreen(component: AppComponent, private val item: ItemOp) :
    Screen(component, ScreenType.CUSTOM_ICON, arrayOf(), component.backHandler.getScreen()), IconListener, IconCache {

    /**
     * first throws if the session's pack package is not among the installed packs, so the screen
     * cannot be built then.
     */
    private val pack: IconPack = IconPackInfo.findInstalled(context).first { it.packageName == component.sessions.getIconPackPackage() }
    /**
     * The session caches the icon list per pack. On a miss, the session's provider is cast to
     * AppFilterIconProvider, and its names become one group under the pack label, which is stored
     * for next time.
     */
    private val icons: List<IconPackage> = component.sessions.getComponentsFor(pack)
        ?: listOf(IconPackage(pack.label, (component.sessions.getIconPack() as AppFilterIconProvider).iconNames.map(::IconEntry)))
            .also { component.sessions.setComponentsFor(pack, it) }
    /**
     * Holds up to 100 drawables keyed by rank; the least recently used ones drop out.
     */
    private val drawableCache = LruCache<Int, Drawable>(100)
    private val searchField = SearchFieldItem()
    /**
     * lazy builds one search page on first use, so moving back and forth reuses it.
     */
    private val searchPage by lazy { CustomIconSearchPage(component, pack, icons, this) }

    override val loader = IconDrawableLoader(context, pack.packageName)

    override fun iconPack(): IconPack = pack

    /**
     * Null when the rank was never cached or has been evicted.
     */
    override fun getIcon(rank: Int): Drawable? = drawableCache[rank]

    override fun cacheIcon(rank: Int, drawable: Drawable) {
        drawableCache.put(rank, drawable)
    }

    override fun getHeaderItem(): ListItem = searchField

    /** Shown again (back from the search page, or its field emptied): the whole list under an empty field. */
    override fun onShow() {
        searchField.query = ""
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        // The field comes first, so position 0 is always the search row, followed by all groups
        // flattened into one list.
        setItems(listOf(searchField) + icons.flatMap { it.icons }.map { LauncherIcon(appComponent, this, it) })
    }

    /** The pick is stored for the app, its icon is built again with it, and home comes back. */
    override fun onIconClick(entry: IconSelection) {
        // If the loader cannot make a drawable for the name, the tap ends with nothing saved and
        // no navigation.
        val drawable = loader.load(entry.icon.name) ?: return
        appComponent.launch {
            withContext(Dispatchers.IO) {
                // A bitmap that cannot be made is stored as an empty byte array. The last argument
                // is this screen's pack, while entry.pack is the pack the icon came from.
                appComponent.database.customIconDao().saveEntry(item.getRow(), entry.pack.packageName, entry.icon.name,
                    IconLoader.drawableToBitmap(drawable)?.let(IconLoader::bitmapToPng) ?: ByteArray(0), 0, pack.packageName)
            }
            // Runs only after the IO block returns, so the rebuild happens after the save.
            appComponent.refreshIcon(item)
        }
        // Navigation happens at once, without waiting for the launched save and refresh.
        adapter.navigateToRoot()
    }

    /** Typed text searches on the search page; an empty field shows the whole list again. */
    private fun onQuery(text: String) {
        searchField.query = text
        if (text.isNotEmpty()) {
            adapter.navigateTo(searchPage)
            searchPage.search(text)
        } else if (adapter.getScreen() === searchPage) {
            // The screen is left only while the search page is showing; emptying the field on this
            // screen changes nothing else.
            adapter.navigateTo(this, true)
        }
    }

    /**
     * The search field row (view type 27): it shows the query and hands each change to onQuery. Once
     * typed in, the field bound again as the list moves between the two pages keeps the focus and the
     * keyboard, with the cursor after the query, so the next letter follows it.
     */
    private inner class SearchFieldItem : ListItem(appComponent, 27) {
        var query = ""
        private var typing = false

        override fun bind(holder: ItemAdapter.TileViewHolder) {
            // The casts expect a HeaderViewHolder whose header is an EditText; any other holder
            // throws. The previous bind's watcher is kept in the tag and removed before setText,
            // so the text set here does not reach onQuery and a reused field keeps one watcher.
            val field = (holder as ItemAdapter.HeaderViewHolder).headerText as EditText
            (field.tag as? TextWatcher)?.let(field::removeTextChangedListener)
            field.setText(query)
            field.setSelection(query.length)
            if (typing && field.requestFocus()) context.getSystemService(InputMethodManager::class.java)?.showSoftInput(field, 0)
            // Text equal to query is ignored, so only real edits mark typing and reach onQuery.
            field.tag = field.doAfterTextChanged { if (it.toString() != query) { typing = true; onQuery(it.toString()) } }
        }
    }
}

/** Builds the app's stored icon again (AppRecordBuilder takes the icon picked for it) and shows it. */
internal suspend fun AppComponent.refreshIcon(item: ItemOp) {
    // The tracker is created before the IO work and flushed after it, back on the caller's
    // context.
    val tracker = ChangeTracker(saveStore)
    withContext(Dispatchers.IO) {
        val dao = database.appDao()
        // A missing record or info ends the IO block early; flush still runs with nothing added.
        val record = dao.getById(item.getRow().id) ?: return@withContext
        val info = saveSystem.getInfo(item.componentKey) ?: return@withContext
        record.setIconBytes(null)
        AppRecordBuilder(this@refreshIcon).fill(info, record, record.label)
        dao.insert(record)
        tracker.addChange(ChangeTracker.AddChange(item, record), true)
    }
    tracker.flush()
}
