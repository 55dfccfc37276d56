/*
 * Extends AppItem with an optional hint line chosen by a SearchHighlightType. The hint text is
 * worked out once when the item is built, from the highlight type and, for shortcut preferences,
 * the resolved label. bind then shows or hides the holder's hint view from that text.
 * isSameContent also compares the hint, so two items that differ only in their hint are not
 * treated as identical.
 */
package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.SearchHighlightType

class SearchHintItem(
    appComponent: AppComponent,
    entity: BaseEntity,
    val hintType: SearchHighlightType,
) : AppItem(appComponent, entity, viewType = 22) {

    private val context get() = component.context

    /**
     * This initializer runs after the AppItem constructor, so component and info are already set;
     * later label changes are not reflected.
     */
    private val hintText: CharSequence? = resolveHintText()

    private fun resolveHintText(): CharSequence? {
        val resId = when (hintType) {
            SearchHighlightType.SE_HI_OPEN_HOTKEY -> R.string.search_open_hotkey
            SearchHighlightType.SE_HI_HIDDEN -> R.string.search_hidden
            SearchHighlightType.SE_HI_RECENTLY_INSTALLED -> R.string.search_recently_installed
            SearchHighlightType.SE_HI_NONE -> null
        }
        val hint = resId?.let { context.getText(it) }
        // When info is not a ShortcutPreference, the result is the plain hint, or null for
        // SE_HI_NONE.
        val pref = info as? ShortcutPreference ?: return hint
        val label = pref.resolvedLabel
        // No hint gives the bare label; an empty label drops the hint entirely; otherwise both are
        // joined through the concatenation_dot format.
        if (hint == null) return label
        if (label.isNullOrEmpty()) return null
        return context.getString(R.string.concatenation_dot, label, hint)
    }

    override fun isSameContent(item: ListItem): Boolean {
        return super.isSameContent(item)
                && item is SearchHintItem
                && hintText == item.hintText
    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Any holder other than HintRowHolder throws IllegalArgumentException before binding
        // starts.
        require(holder is HintRowHolder)
        super.bind(holder)
        val hintView = holder.hintView
        val hint = hintText
        // GONE instead of INVISIBLE, so a missing hint takes up no layout space.
        if (hint.isNullOrEmpty()) {
            hintView.visibility = View.GONE
        } else {
            hintView.visibility = View.VISIBLE
            hintView.text = hint
        }
    }

}
