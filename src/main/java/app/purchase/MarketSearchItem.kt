/*
 * A list row offering to search the app market, showing a localized message beside a tinted circle
 * icon. A click builds a market search URI from the search screen's current query and opens it.
 */
package app.purchase

import android.net.Uri
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IntentLauncher

class MarketSearchItem(component: AppComponent, private val searchSource: SearchScreen)
    : ListItem(component, 22, 34359738375L) {
    private val marketMessage = component.getContext().resources.getString(
            R.string.all_apps_search_market_message)

    private val iconDrawable = TintedDrawable(component.getContext())

    fun openMarketSearch(view: View) {
        // Uri.encode percent-escapes the query, so "a b" becomes "a%20b" and cannot break the q
        // parameter.
        val uri = "market://search?q=" + Uri.encode(searchSource.getQuery())
        IntentLauncher.openUri(component, uri, view)
    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Any holder other than HintRowHolder makes bind throw IllegalArgumentException.
        require(holder is HintRowHolder) { "Failed requirement for $holder" }
        holder.headerTextView.text = marketMessage
        holder.headerTextView.visibility = View.VISIBLE
        holder.secondaryView.visibility = View.GONE
        holder.iconImageView.setImageDrawable(iconDrawable)
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        openMarketSearch(view)
    }
}

/**
 * A private extension that reads the component's context for the two initializers above.
 */
private fun AppComponent.getContext() = context
