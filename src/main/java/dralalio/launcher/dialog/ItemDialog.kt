/*
 * Builds a list dialog from a builder block and shows it as a bottom sheet. ItemDialog only
 * collects the rows, the preselected ids, the title, the cancelable flag and the confirm listener.
 * createContent hands these to ItemSheetDialog, which draws a radio button per choice, a check box
 * per switch and plain text per header. The sheet edits its own copy of the checked ids and passes
 * them to the listener only when OK is tapped.
 */
package dralalio.launcher.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.StringRes
import dralalio.launcher.R
import dralalio.launcher.core.LauncherHost

/** The names callers give the same list dialog. */
typealias DialogWithItems<T> = ItemDialog<T>
typealias ChoiceDialog<T> = ItemDialog<T>
typealias SelectionDialog<T> = ItemDialog<T>

/**
 * A sheet listing items: an item is one choice among the items, a section or an added item is a
 * switch of its own, a header only labels what follows. The confirm listener gets the checked ids
 * in list order.
 */
class ItemDialog<T>(host: LauncherHost, block: Builder.() -> Unit) : NavigationItem() {

    // A null id marks a header, which gets no button and is never reported. single marks a row
    // that excludes the other single rows.
    class Row<T>(val id: T?, val title: CharSequence, val summary: CharSequence?, val single: Boolean)

    val context = host.context
    val rows = mutableListOf<Row<T>>()
    val checked = mutableSetOf<T>()
    var title: CharSequence? = null
        private set
    var listener: ((List<T>) -> Unit)? = null
        private set
    private var cancelable = true
    override val isCancelable: Boolean
        get() = cancelable

    // The block runs here, so every field it fills must stay declared above this init. Kotlin runs
    // initializers in order, so a field declared below would be reset after the builder wrote it.
    init {
        Builder().block()
    }

    override fun createContent(host: DialogHost): BaseDialog<out NavigationItem> = ItemSheetDialog(host, this)

    inner class Builder {
        fun setTitle(@StringRes res: Int) {
            title = context.getText(res)
        }
        fun setTitleRes(@StringRes res: Int) = setTitle(res)
        fun setCancelable(value: Boolean = true) {
            cancelable = value
        }
        /** Tapping outside always cancels a cancelable sheet. */
        fun setCanceledOnTouchOutside(value: Boolean) {}
        // The title defaults to the text of res, so a caller passes either a resource or a title.
        fun item(id: T, @StringRes res: Int = 0, title: CharSequence = context.getText(res)) {
            rows += Row(id, title, null, true)
        }
        fun addChoice(value: T, @StringRes res: Int) = item(value, res)
        fun section(id: T, @StringRes res: Int, @StringRes summaryRes: Int = 0) {
            rows += Row(id, context.getText(res), if (summaryRes != 0) context.getText(summaryRes) else null, false)
        }
        fun addItem(id: T, title: CharSequence) {
            rows += Row(id, title, null, false)
        }
        fun setHeader(text: CharSequence?) {
            rows += Row(null, text ?: "", null, false)
        }
        fun setCheckedItemId(id: T) {
            checked += id
        }
        fun setSelected(ids: Collection<T>) {
            checked += ids
        }
        // Only one listener is kept, and a later call replaces it, also when made through the two
        // aliases below.
        fun onConfirm(l: (List<T>) -> Unit) {
            listener = l
        }
        fun setOnSelectionChanged(l: (List<T>) -> Unit) = onConfirm(l)
        fun setPositiveButton(dismiss: Boolean, listener: (Collection<T>) -> Unit) = onConfirm(listener)
    }
}

class ItemSheetDialog<T>(host: DialogHost, args: ItemDialog<T>) :
    BottomSheetDialogBase<ItemDialog<T>>(host, args, R.layout.dialog_sheet_simple) {

    /**
     * This is a copy, so ticking boxes leaves args.checked unchanged, and the caller sees the
     * result only through the listener.
     */
    private val checked = args.checked.toMutableSet()
    private val buttons = mutableMapOf<ItemDialog.Row<T>, CompoundButton>()

    init {
        sheetContent.findViewById<TextView>(R.id.title_text_view).text = args.title
        for (id in intArrayOf(R.id.content_text_view, R.id.large_image_view, R.id.small_image_view, R.id.button_negative)) {
            sheetContent.findViewById<View>(id).visibility = View.GONE
        }
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        sheetContent.findViewById<ViewGroup>(R.id.content_view_container).apply {
            visibility = View.VISIBLE
            addView(list)
        }
        for (row in args.rows) {
            val id = row.id
            // Header rows become plain text, choices become radio buttons and switches become
            // check boxes.
            val view = if (id == null) TextView(context) else if (row.single) RadioButton(context) else CheckBox(context)
            view.text = if (row.summary == null) row.title else "${row.title}\n${row.summary}"
            list.addView(view)
            if (view is CompoundButton && id != null) {
                buttons[row] = view
                view.isChecked = id in checked
                // The click listener runs after the button toggled itself, so view.isChecked is
                // the new state. A checked radio button stays checked when tapped again.
                view.setOnClickListener { onClicked(row, id, view.isChecked) }
            }
        }
        sheetContent.findViewById<TextView>(R.id.button_positive).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                // Ids come in row order with headers dropped. For choices A and B and a switch C,
                // with B and C checked, the listener gets [B, C].
                args.listener?.invoke(args.rows.mapNotNull { it.id }.filter { it in checked })
                close()
            }
        }
    }

    /** Checking one choice unchecks the other choices; switches stand alone. */
    private fun onClicked(row: ItemDialog.Row<T>, id: T, isChecked: Boolean) {
        if (row.single) {
            // Rows are keyed by instance, so other !== row skips only the tapped row even when two
            // rows share an id.
            for ((other, button) in buttons) if (other.single && other !== row) {
                button.isChecked = false
                other.id?.let { checked -= it }
            }
        }
        if (isChecked) checked += id else checked -= id
    }

    override fun onInsetsApplied() {
        animateIn(true)
    }
}
