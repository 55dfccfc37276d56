/*
 * Keeps feed sections by id and builds the hidden and media feeds on first use from their stored
 * Feed rows. Each lazy feed reads its keys once, blocking the calling thread while the read runs
 * on the IO dispatcher. The keys are then turned into items through the save store.
 */
package app.purchase

import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The default feeds (type 0) by id, and the slot stores told when their items change. */
class FeedManager(private val host: LauncherHost) {
    val listeners = ArrayList<ItemSlots>()
    private val sections = HashMap<Int, FeedData>()

    /** The user's hidden apps (feed 9), which the "Hidden apps" page edits. */
    val hidden by lazy { SortedItemsAdapter(this, host.saveStore, host).also { it.overwriteItems(stored(it)) } }

    /** The music apps that the media suggestions card offers (feed 1). */
    val media by lazy { FeedData(this, host, 1, 0).also { it.overwriteItems(stored(it)) } }

    /** A default feed's items as the Feed table keeps them (read off the main thread, which Room refuses). */
    private fun stored(feed: FeedData) =
        host.saveStore.toItems(runBlocking(Dispatchers.IO) { host.database.feedProfileDao().getFeedItemKeys(feed.id, 0) })

    /**
     * A later feed with the same id replaces the earlier one.
     */
    fun setSection(feed: FeedData) {
        sections[feed.id] = feed
    }

    fun getSection(id: Int): FeedData? = sections[id]
}
