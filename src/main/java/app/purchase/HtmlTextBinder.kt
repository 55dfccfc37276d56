/*
 * Binds body text to a dialog's TextView, with optional HTML parsing and link handling.
 * Configuration order matters: enableLinks must run before setText for the text to be parsed as
 * HTML, and an explicit setLineSpacing keeps setText from applying the theme default. When a
 * callback is supplied, LinkTransformationMethod swaps each URL span for a clickable span that
 * passes the URL to the callback.
 */
package app.purchase

import android.graphics.Rect
import android.text.Html
import android.text.Spannable
import android.text.method.TransformationMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.R.attr as DialogAttrs
import com.afollestad.materialdialogs.utils.MDUtil

internal class HtmlTextBinder(
    private val owner: MaterialDialog,
    private val textView: TextView
) {
    /**
     * Set once an explicit spacing is applied, so setText leaves it in place instead of resolving
     * md_line_spacing_body.
     */
    private var lineSpacingSet = false
    /**
     * Only enableLinks turns this on; it affects both the literal text and the resource fallback.
     */
    private var htmlEnabled = false

    fun setLineSpacing(multiplier: Float): HtmlTextBinder = textView.run {
        lineSpacingSet = true
        setLineSpacing(0f, multiplier)
        return@run this@HtmlTextBinder
    }

    /** Sets the text view's text to the given CharSequence, or resource ID. */
    fun setText(
        textRes: Int?,
        text: CharSequence?
    ) = textView.run {
        if (!lineSpacingSet) {
            setLineSpacing(
                MDUtil.resolveFloat(
                    context = owner.context,
                    attr = DialogAttrs.md_line_spacing_body,
                    defaultValue = 1.1f
                )
            )
        }
        val format = formatText(text, htmlEnabled)
        // A null text falls back to the resource lookup, which gets the same HTML flag.
        this.text = format ?: MDUtil.resolveString(owner, textRes, html = htmlEnabled)
    }

    fun enableLinks(callback: ((String) -> Unit)? = null) = textView.run {
        htmlEnabled = true
        if (callback != null)
            // Without a callback, no transformation is installed and the URL spans stay as they
            // are.
            textView.transformationMethod = LinkTransformationMethod(callback)
        // Spans only receive taps when this movement method is set.
        movementMethod = LinkMovementMethod.getInstance()
        return@run this@HtmlTextBinder
    }

    private fun formatText(
        text: CharSequence?,
        useHtml: Boolean
    ): CharSequence? {
        if (text == null) return null
        return if (useHtml) Html.fromHtml(text.toString()) else text
    }
}

/** Hands a tapped link's URL to [onLinkClick] instead of opening it. */
private class LinkTransformationMethod(private val onLinkClick: (String) -> Unit) : TransformationMethod {
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        // Non-spannable text has no spans to replace, so it is shown unchanged.
        val text = source as? Spannable ?: return source
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            // The URL span is removed before a clickable span is set over the same start and end.
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onLinkClick(span.url)
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    override fun onFocusChanged(view: View, sourceText: CharSequence, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {}
}
