/*
 * Holds the settings of a confirmation dialog: a summary, a message, positive and neutral buttons
 * with labels, icons and click handlers, an optional item layout with its handler, and cancel
 * flags. The constructor runs the caller's block on a fresh Builder, whose setters resolve string
 * and drawable resource ids through the host's context, then copies every Builder value into
 * read-only fields. createContent hands the finished object to a SimpleSheetDialog, so
 * configuration has to happen inside the block.
 */
package dralalio.launcher.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import dralalio.launcher.core.LauncherHost
import kotlinx.coroutines.CoroutineScope

class ConfirmDialog(
    host: LauncherHost,
    val backDismissible: Boolean = true,
    block: Builder.() -> Unit
) : NavigationItem() {

    /**
     * This must stay declared above the init block: Kotlin runs initializers in order, and the
     * Builder's resource setters read this context while the block runs.
     */
    val context: Context = host.context

    val summary: CharSequence?
    val message: CharSequence?
    val neutralListener: (SimpleSheetDialog.(View) -> Unit)?
    val positiveListener: (SimpleSheetDialog.(View) -> Unit)?
    val dismissListener: (() -> Unit)?
    val neutralLabel: CharSequence?
    var neutralDescription: CharSequence?
        private set
    val positiveLabel: CharSequence?
    val positiveIcon: Drawable?
    val neutralIcon: Drawable?
    val cancelable: Boolean
    val messageLinkify: Boolean
    val layoutRes: Int
    val itemsListener: (CoroutineScope.(View) -> Unit)?
    val canceledOnTouchOutside: Boolean
    /** No caller asks to keep the small icon's tint, so it is cleared. */
    val keepIconTint = false

    init {
        // also runs the caller's block against the new Builder and returns that same Builder, so
        // the copies below see every value the block set.
        val builder = Builder().also(block)
        summary = builder.summary
        message = builder.message
        neutralListener = builder.neutralListener
        positiveListener = builder.positiveListener
        dismissListener = builder.dismissListener
        neutralLabel = builder.neutralLabel
        neutralDescription = builder.neutralDescription
        positiveLabel = builder.positiveLabel
        positiveIcon = builder.positiveIcon
        neutralIcon = builder.neutralIcon
        cancelable = builder.cancelable
        messageLinkify = builder.messageLinkify
        layoutRes = builder.layoutRes
        itemsListener = builder.itemsListener
        canceledOnTouchOutside = builder.canceledOnTouchOutside
    }

    /**
     * The dialog receives this whole object and reads the fields copied in init.
     */
    override fun createContent(host: DialogHost): BaseDialog<out NavigationItem> {
        return SimpleSheetDialog(host, this)
    }

    /**
     * Being inner lets the resource setters reach the outer context; the properties have private
     * setters, so the methods below are the only way to change them.
     */
    inner class Builder {

        var summary: CharSequence? = null
            private set
        var message: CharSequence? = null
            private set
        var messageLinkify = false
            private set
        /**
         * Defaults to false, while calling setCanceledOnTouchOutside with no argument turns it on.
         */
        var canceledOnTouchOutside = false
            private set
        var neutralIcon: Drawable? = null
            private set
        /**
         * Stays 0 unless setItems is called.
         */
        var layoutRes = 0
            private set
        var neutralListener: (SimpleSheetDialog.(View) -> Unit)? = null
            private set
        var neutralLabel: CharSequence? = null
            private set
        var dismissListener: (() -> Unit)? = null
            private set
        var positiveLabel: CharSequence? = null
            private set
        var itemsListener: (CoroutineScope.(View) -> Unit)? = null
            private set
        var positiveListener: (SimpleSheetDialog.(View) -> Unit)? = null
            private set
        var positiveIcon: Drawable? = null
            private set
        var neutralDescription: CharSequence? = null
            private set
        /**
         * Written by both setCancelable and setNeutralIcon, so the later call wins.
         */
        var cancelable = true
            private set

        fun setPositiveButton(label: CharSequence, listener: (SimpleSheetDialog.(View) -> Unit)?) {
            positiveLabel = label
            positiveListener = listener
        }

        fun setNeutralButtonRes(
            @StringRes res: Int,
            @StringRes descriptionRes: Int = 0,
            listener: (SimpleSheetDialog.(View) -> Unit)? = null,
        ) {
            // A descriptionRes of 0, the default, yields a null description rather than a resource
            // lookup.
            setNeutralButton(
                label = context.getText(res),
                description = if (descriptionRes != 0) {
                    context.getText(descriptionRes)
                } else {
                    null
                },
                listener = listener,
            )
        }

        fun setNeutralButton(
            label: CharSequence,
            description: CharSequence?,
            listener: (SimpleSheetDialog.(View) -> Unit)?,
        ) {
            neutralLabel = label
            neutralDescription = description
            neutralListener = listener
        }

        fun setSummaryRes(@StringRes res: Int) {
            setSummary(context.getText(res))
        }

        fun setPositiveButtonRes(
            @StringRes res: Int,
            listener: (SimpleSheetDialog.(View) -> Unit)? = null,
        ) {
            setPositiveButton(
                label = context.getText(res),
                listener = listener,
            )
        }

        /**
         * The flag is passed through to setNeutralIcon, which overwrites cancelable;
         * setCancelable(false) followed by setNeutralIconRes(icon, true) leaves cancelable true.
         */
        fun setNeutralIconRes(@DrawableRes res: Int, cancelable: Boolean) {
            setNeutralIcon(
                icon = context.getDrawable(res),
                cancelable = cancelable,
            )
        }

        fun setPositiveIconRes(@DrawableRes res: Int) {
            setPositiveIcon(context.getDrawable(res))
        }

        fun setPositiveIcon(icon: Drawable?) {
            positiveIcon = icon
        }

        fun setSummary(text: CharSequence) {
            summary = text
        }

        fun setMessageRes(@StringRes res: Int, linkify: Boolean = false) {
            setMessage(context.getText(res), linkify)
        }

        /**
         * Every call sets the linkify flag, so a later call without it resets the flag to false
         * even if an earlier call set it to true.
         */
        fun setMessage(text: CharSequence, linkify: Boolean = false) {
            message = text
            messageLinkify = linkify
        }

        fun setNeutralIcon(icon: Drawable?, cancelable: Boolean) {
            neutralIcon = icon
            this.cancelable = cancelable
        }

        fun setItems(
            @LayoutRes layoutRes: Int,
            listener: (CoroutineScope.(View) -> Unit)?,
        ) {
            this.layoutRes = layoutRes
            this@Builder.itemsListener = listener
        }

        /**
         * Only this method changes canceledOnTouchOutside.
         */
        fun setCanceledOnTouchOutside(value: Boolean = true) {
            canceledOnTouchOutside = value
        }

        // The names and Int overloads that callers use for the setters above.
        fun setTitleRes(@StringRes res: Int) = setSummaryRes(res)
        /**
         * Routed to the positive button with the default null listener, so only the label is set.
         */
        fun setCancelButtonRes(@StringRes res: Int) = setPositiveButtonRes(res)
        fun setCancelable(value: Boolean = true) {
            cancelable = value
        }
    }
}
