package app.purchase

import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.afollestad.materialdialogs.internal.message.LinkTransformationMethod

internal class HtmlTextBinder(
    private val owner: CopyDialog,
    private val textView: TextView
) {
    private var lineSpacingSet = false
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
        // The default body spacing, or 1.1 if it is unresolved, applies only when setLineSpacing
        // was not called first.
        if (!lineSpacingSet) {
            setLineSpacing(
                TextResolver.lineSpacing(
                    context = owner.context,
                    lineSpacingRes = DialogAttrs.md_line_spacing_body,
                    fallback = 1.1f
                )
            )
        }
        val format = formatText(text, htmlEnabled)
        // Explicit text wins. textRes is used only when text is null.
        this.text = format ?: TextResolver.resolveText(context = owner, textRes = textRes, html = htmlEnabled)
    }

    /**
     * Must be called before setText, because setText reads htmlEnabled when it formats the text.
     */
    fun enableLinks(callback: ActivityCallback<String, Unit>? = null) = textView.run {
        htmlEnabled = true
        if (callback != null)
            // A link transformation is applied only when a callback is given. The movement method
            // is always set so links are clickable.
            textView.transformationMethod = LinkTransformationMethod(callback)
        movementMethod = LinkMovementMethod.getInstance()
        return@run this@HtmlTextBinder
    }

    private fun formatText(
        text: CharSequence?,
        useHtml: Boolean
    ): CharSequence? {
        if (text == null) return null
        // HTML is parsed only after enableLinks. Otherwise the text is shown as given.
        return if (useHtml) Html.fromHtml(text.toString()) else text
    }
}
