package app.purchase

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.MiscUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContextualSection(
    component: AppComponent,
    home: HomeController
) : HomeScreenSection(component, home) {

    private var initialized = false

    /**
     * Adding a fresh SupervisorJob replaces the component's Job, so cancelling this scope stops
     * only this section's work, and one failed child doesn't cancel the others.
     */
    private val scope = CoroutineScope(
        component.coroutineContext + SupervisorJob()
    )

    private val cards: List<TileItem> = emptyList()

    private val sections: MutableList<FeedData> = ArrayList()

    private var idBase: Int = 1_000_000

    private fun unregisterCard(feed: FeedData) {
        home.launcherScreen.homeScreen.setHsiItems(feed.items)
    }

    private val isEnabled: Boolean get() = home.openSettings.isEnabled && home.homeScreenConfig.clockItem.isVisible

    override fun findItem(item: TileItem): ImageItem? {
        if (!isEnabled) {
            return null
        }
        for ((index, section) in sections.withIndex()) {
            val itemIndex = section.items.indexOf(item)
            // Section 2, item 5 gives 1_000_002 * 1000 + 5 = 1_000_002_005; ids stay distinct only
            // while each section holds under 1000 items.
            if (itemIndex >= 0) {
                // each section owns a block of 1000 ids
                return ImageDrawableItem(
                    home,
                    WidgetType.CONTEXTUAL,
                    (idBase + index) * 1000 + itemIndex,
                    R.drawable.ic_flash_on_wallpaper_24dp,
                    item
                )
            }
        }
        return null
    }

    /**
     * Remove card for a feed.
     */
    fun removeCardFor(ref: FeedRef) {
        val foundIndex = sections.indexOfFirst { it.feedId == ref.id }
        if (foundIndex >= 0) {
            unregisterCard(sections.removeAt(foundIndex))
        }
    }

    /**
     * Cancels pending work and clears the sections.
     */
    fun stop() {
        // Cancel before clearing so a load still inside withContext can't refill sections
        // afterwards.
        scope.cancel()
        sections.clear()
        initialized = false
    }

    /**
     * Replace card for a feed.
     */
    fun replaceCard(ref: FeedRef, feed: FeedData) {
        // An unknown feed id is ignored; the new feed is not appended.
        val foundIndex = sections.indexOfFirst { it.feedId == ref.id }
        if (foundIndex >= 0) {
            val old = sections[foundIndex]
            sections[foundIndex] = feed
            unregisterCard(old)
            unregisterCard(feed)
        }
    }

    override fun getCards() = cards

    /**
     * Check if it should be shown and load the feeds.
     */
    fun initialize() {
        synchronized(this) {
            if (initialized || !isEnabled) {
                return
            }
            // Set under the lock before launching so repeated or concurrent calls start one load;
            // when disabled it stays false so a later call can retry.
            initialized = true
            scope.launch {
                val sections = withContext(Dispatchers.IO) {
                    try {
                        val refs = home.feedStore.subscriptions.feeds
                        refs.map { home.feedLoader.getFeed(it.id) }
                    } catch (e: Exception) {
                        MiscUtils.logError(e)
                        listOf()
                    }
                }
                this@ContextualSection.sections.clear()
                this@ContextualSection.sections.addAll(sections)
                for (section in sections) {
                    unregisterCard(section)
                }
            }
        }
    }

}
