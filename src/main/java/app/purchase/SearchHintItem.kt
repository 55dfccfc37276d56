package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.IdFactory
import dralalio.launcher.util.SearchHighlightType

class SearchHintItem(
    appComponent: AppComponent,
    entity: BaseEntity,
    private val hintType: SearchHighlightType,
) : ListItem(appComponent, 22, entity, IdFactory.fromEntity(entity)) {

    /**
     * Computed once at construction, so bind and isSameContent reuse it rather than re-reading
     * resources on each rebind.
     */
    private val hintText: CharSequence? = resolveHintText()

    private fun resolveHintText(): CharSequence? {
        val resId = when (hintType) {
            SearchHighlightType.POWERUP_REQUIRED -> R.string.search_open_hotkey
            SearchHighlightType.HIDDEN -> R.string.search_hidden
            SearchHighlightType.NEW -> R.string.search_recently_installed
            SearchHighlightType.NONE -> null
        }
        val hint = resId?.let { context.getText(it) }
        // Without a ShortcutPreference, only the type-based hint is shown.
        val pref = shortcut as? ShortcutPreference ?: return hint
        val label = pref.resolvedLabel
        if (hint == null) return label
        // A preference with a hint but an empty label shows nothing, not the bare hint.
        if (label.isNullOrEmpty()) return null
        return context.getString(R.string.concatenation_dot, label, hint)
    }

    /**
     * Comparing hintText makes the row rebind when only its hint changes.
     */
    override fun isSameContent(item: AdapterItem): Boolean {
        return super.isSameContent(item)
                && item is SearchHintItem
                && hintText == item.hintText
    }

    override fun bind(holder: ItemAdapter.ItemHolder) {
        require(holder is HintRowHolder)
        super.bind(holder)
        val hintView = holder.hintView
        val hint = hintText
        // Null or empty hides the view, so no blank gap is left.
        if (hint.isNullOrEmpty()) {
            hintView.visibility = View.GONE
        } else {
            hintView.visibility = View.VISIBLE
            hintView.text = hint
        }
    }

}
