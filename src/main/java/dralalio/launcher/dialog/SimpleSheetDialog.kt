/*
 * Shows a bottom sheet built from a ConfirmDialog's fields. The constructor finds the layout's
 * views and shows or hides each one depending on whether its field is set. It then wires the two
 * buttons to their listeners and pads the content for the navigation bar. After insets arrive it
 * waits briefly before animating the sheet in. It runs the dismiss listener once the base class
 * reports the sheet shown.
 */
package dralalio.launcher.dialog

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import dralalio.launcher.R
import dralalio.launcher.util.applyInsetsListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SimpleSheetDialog(
    host: DialogHost,
    args: ConfirmDialog
) : BottomSheetDialogBase<ConfirmDialog>(host, args, R.layout.dialog_sheet_simple) {

    /**
     * These views are looked up once from sheetContent during construction, so the init block
     * below can fill and wire them.
     */
    private val titleView = sheetContent.findViewById<TextView>(R.id.title_text_view)
    private val contentTextView = sheetContent.findViewById<TextView>(R.id.content_text_view)
    private val largeImageView = sheetContent.findViewById<ImageView>(R.id.large_image_view)
    private val smallImageView = sheetContent.findViewById<ImageView>(R.id.small_image_view)
    private val positiveButton = sheetContent.findViewById<TextView>(R.id.button_positive)
    private val negativeButton = sheetContent.findViewById<TextView>(R.id.button_negative)
    private val proBadge = sheetContent.findViewById<View>(R.id.pro_badge)

    init {
        // A layoutRes of 0 means there is no custom view. Otherwise the view is inflated without
        // attaching, added to the container, and only then passed to itemsListener, so the
        // listener can reach its children.
        if (args.layoutRes != 0) {
            val listFrameLayout = sheetContent.findViewById<ViewGroup>(R.id.content_view_container)
            listFrameLayout.visibility = View.VISIBLE
            val customView = layoutInflater
                .inflate(args.layoutRes, listFrameLayout, false)
            listFrameLayout.addView(customView)
            args.itemsListener?.invoke(this@SimpleSheetDialog, customView)
        }

        // Null and empty summaries both hide the title with GONE, so it takes no space in the
        // sheet.
        if (!args.summary.isNullOrEmpty()) {
            titleView.visibility = View.VISIBLE
            titleView.text = args.summary
        } else {
            titleView.visibility = View.GONE
        }

        if (args.message != null) {
            contentTextView.visibility = View.VISIBLE
            // LinkMovementMethod makes link spans in the message clickable, and
            // BufferType.SPANNABLE keeps the text as spannable.
            if (args.messageLinkify) {
                contentTextView.movementMethod = LinkMovementMethod.getInstance()
                contentTextView.setText(args.message, TextView.BufferType.SPANNABLE)
            } else {
                contentTextView.text = args.message
            }

        } else {
            contentTextView.visibility = View.GONE
        }

        if (!args.message.isNullOrEmpty()) {
            contentTextView.visibility = View.VISIBLE
            contentTextView.text = args.message
        } else {
            contentTextView.visibility = View.GONE
        }

        if (args.neutralIcon != null) {
            smallImageView.visibility = View.VISIBLE
            // Unless keepIconTint is set, any tint on smallImageView is cleared, so the drawable
            // shows in its own colours.
            if (!args.keepIconTint) {
                smallImageView.imageTintList = null
            }
            smallImageView.setImageDrawable(args.neutralIcon)
        } else {
            smallImageView.visibility = View.GONE
        }

        if (args.positiveIcon != null) {
            largeImageView.visibility = View.VISIBLE
            largeImageView.setImageDrawable(args.positiveIcon)
        } else {
            largeImageView.visibility = View.GONE
        }

        // With a detail, the button text has two lines: the label, then the detail drawn smaller.
        // For example, label Save and detail 2 MB give Save, a line break, then 2 MB at reduced
        // size. The span covers only the appended detail, and 0 is passed as the span flags.
        val neutralText = when {
            args.detail.isNullOrEmpty() ->
                args.neutralLabel

            else -> SpannableStringBuilder().apply {
                append(args.neutralLabel)
                append('\n')
                append(args.detail, RelativeSizeSpan(0.85714287f), 0)
            }
        }

        // A null or empty combined text hides positiveButton entirely.
        if (!neutralText.isNullOrEmpty()) {
            positiveButton.visibility = View.VISIBLE
            positiveButton.text = neutralText
        } else {
            positiveButton.visibility = View.GONE
        }

        if (!args.positiveLabel.isNullOrEmpty()) {
            negativeButton.visibility = View.VISIBLE
            negativeButton.text = args.positiveLabel
        } else {
            negativeButton.visibility = View.GONE
        }


        // The listener runs before close(), and the dialog stays open unless backDismissible is
        // set.
        // Each button runs the listener given with the label it shows.
        positiveButton.setOnClickListener {
            args.neutralListener?.invoke(this@SimpleSheetDialog, it)
            if (args.backDismissible) close()
        }

        negativeButton.setOnClickListener {
            args.positiveListener?.invoke(this@SimpleSheetDialog, it)
            if (args.backDismissible) close()
        }

        // Keep the sheet content above the system navigation bar.
        sheetContent.applyInsetsListener { view, insets, padding, _ ->
            view.updatePadding(bottom = padding.bottom + insets.systemWindowInsetBottom)
        }

        // The badge's visibility follows canceledOnTouchOutside.
        proBadge.isVisible = args.canceledOnTouchOutside
    }

    /**
     * Runs the base handling first, then a coroutine waits 300 ms before animating in; delay
     * suspends rather than blocking the thread.
     */
    override fun onInsetsApplied() {
        super.onInsetsApplied()

        launch {
            delay(300)
            animateIn(true)
        }
    }

    /**
     * args.dismissListener runs only after the base class has finished its own handling of the
     * sheet being shown.
     */
    override fun onSheetShown() {
        super.onSheetShown()
        args.dismissListener?.invoke()
    }

    companion object
}

/** The neutral button's second line. */
private val ConfirmDialog.detail get() = neutralDescription
