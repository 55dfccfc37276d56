/*
 * Edits one of two default feeds as a checklist. The secondary constructor maps the page to its
 * feed and throws for any other page, and the last base argument is true only for MEDIA_EDIT. On
 * close, the checked items replace the feed; for hidden apps, the favourites and the changed rows
 * are also updated.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.SwitchCaseException

/**
 * A settings page over a default feed (PageNavigator.Page; its screen kind has the same name):
 * HIDDEN_APPS lists the apps with their hidden state (feed 9), MEDIA_EDIT the music apps that the
 * media suggestions card offers (feed 1, in their order). A tap checks or unchecks an app; leaving
 * the page stores the checked ones in the feed.
 */
class FeedPageScreen private constructor(appComponent: AppComponent, private val page: PageNavigator.Page, private val feed: FeedData) :
    SelectItemInfoScreen(appComponent, ScreenType.valueOf(page.name), feed.items, page == PageNavigator.Page.MEDIA_EDIT) {

    constructor(appComponent: AppComponent, page: PageNavigator.Page) : this(appComponent, page, when (page) {
        PageNavigator.Page.HIDDEN_APPS -> appComponent.feedManager.hidden
        PageNavigator.Page.MEDIA_EDIT -> appComponent.feedManager.media
        else -> throw SwitchCaseException(page)
    })

    override fun applyItems(items: List<ItemInfo>) {
        // Computed before replaceItems changes feed.items: old and new items once each, so old [A,
        // B] and new [B, C] give [A, B, C].
        val changed = (feed.items + items).distinct()
        feed.replaceItems(items)
        if (page == PageNavigator.Page.HIDDEN_APPS) {
            // Hidden apps leave the home screen: the favourites lose them and their rows are looked at again.
            val tracker = appComponent.stateTracker
            // Newly hidden apps leave the favourites; an app that is only unhidden is not added
            // back.
            tracker.setFavorites(tracker.getFavorites() - items.toSet())
            tracker.onChanged(emptyList(), emptyList(), changed)
        }
    }

    /** Leaving the page keeps the checked apps. */
    override fun onClose() {
        super.onClose()
        applyItems(selectedItems)
    }
}
