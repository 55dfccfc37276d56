package app.purchase

import dralalio.launcher.core.LauncherHost

/** The default feeds (type 0) by id, and the slot stores told when their items change. */
class FeedManager(private val host: LauncherHost) {
    val listeners = ArrayList<ItemSlots>()
    private val sections = HashMap<Int, FeedData>()

    fun setSection(feed: FeedData) {
        sections[feed.id] = feed
    }

    fun getSection(id: Int): FeedData? = sections[id]
}
