package app.purchase

import dralalio.launcher.R
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContextualSection(
    component: AppComponent,
    home: HomeController
) : HsiProvider(component, home) {

    private var initialized = false

    private val home get() = controller()

    /**
     * Adding a fresh SupervisorJob replaces the component's Job, so cancelling this scope stops
     * only this section's work, and one failed child doesn't cancel the others.
     */
    private val scope = CoroutineScope(
        component.coroutineContext + SupervisorJob()
    )

    private val sections: MutableList<FeedData> = ArrayList()

    private var idBase: Int = 1_000_000

    private fun unregisterCard(feed: FeedData) {
        home.refreshItems()
    }

    /** Profiles need an automation app and Pro. */
    private val isEnabled: Boolean get() = component().events.isAnyIntegrationInstalled && component().purchaseModel.state.isPro

    override fun createItem(item: ItemInfo): ImageItem? {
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
                    component(),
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
        // afterwards. The scope itself stays usable, so a later initialize loads again.
        scope.coroutineContext.cancelChildren()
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

    override fun getItems(): List<ItemInfo> = sections.flatMap { it.items }

    /** An automation app was installed, so the cards may show now. */
    fun onIntegrationInstalled() = initialize()

    /** The last automation app is gone, and so are the cards. */
    fun onAllIntegrationsRemoved() {
        stop()
        home.refreshItems()
    }

    /** A removed profile's card goes. */
    fun deleteItems(profile: ProfileItem) {
        sections.removeAll { it.id == profile.feedType }
        home.refreshItems()
    }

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
                        val refs = component().database.feedProfileDao().getActiveProfiles()
                        refs.map { component().events.feedOf(it) }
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

// Names the code above uses for feeds and error logging.
private typealias FeedRef = FeedData
private val FeedData.feedId get() = id
private fun MiscUtils.logError(e: Throwable) = ErrorLog.logError(e)
