/*
 * Shows a purchase failure sheet built from the model's last error, with a title, an explanatory
 * text and two buttons. Retryable errors get the "not completed" title and a refund note, and the
 * others get the "failed" title. Retry asks the model to restart purchase updates. Contact opens
 * an email with the error message, version and error details. The views are set only in
 * onContentReady, and only when an error is present.
 */
package app.purchase

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.EmailHelper

class PurchaseFailedScreen(
    activity: PurchaseProActivity,
    val viewModel: PurchaseModel,
) : PurchaseSheet(activity) {

    override fun onContentReady() {
        // With no recorded error the method returns before touching any view or click listener.
        val lastError = viewModel.lastError ?: return

        val retryable = lastError.retryable
        val titleRes = if (retryable) {
            R.string.purchase_not_completed
        } else {
            R.string.purchase_failed
        }
        // Text order: cause sentence, a space, the contact-the-developer sentence, a blank line,
        // the raw error message, then for retryable errors another blank line and the refund note.
        val text = buildString {
            // error code 2 has its own explanation, everything else gets the generic one
            when (lastError.code) {
                2 ->
                    append(activity.getString(R.string.purchase_failed_time))

                else ->
                    append(activity.getString(R.string.purchase_failed_unknown))
            }

            // The space joins the cause sentence and the contact sentence into one paragraph.
            append(' ')
            append(activity.getString(R.string.purchase_failed_contact_developer))

            append("\n\n")
            append(lastError.message)

            if (retryable) {
                append("\n\n")
                append(activity.getString(R.string.purchase_not_completed_refund))
            }
        }

        titleView.apply {
            visibility = View.VISIBLE
            setText(activity.getString(titleRes))
        }
        progressText.apply {
            visibility = View.VISIBLE
            setText(text)
        }
        primaryButton.apply {
            visibility = View.VISIBLE
            setText(activity.getText(R.string.purchase_failed_button_retry))
        }
        secondaryButton.apply {
            visibility = View.VISIBLE
            setText(activity.getText(R.string.purchase_failed_button_contact))
        }

        // Retry does not redraw this sheet itself; it only asks the model to restart purchase
        // updates.
        primaryButton.setOnClickListener {
            viewModel.startPurchaseUpdates()
        }
        // The mail text is built at click time from the lastError captured when the content was
        // filled in.
        secondaryButton.setOnClickListener {
            val subject =
                activity.getString(R.string.purchase_failed_error_mail_subject)
            // error message, app version and error details go into the mail body
            val mailText = activity.getString(
                R.string.purchase_failed_error_mail_text,
                lastError.message,
                "0.32.3",
                lastError.details.summary()
            )
            EmailHelper.sendEmail(
                activity,
                subject,
                mailText
            )
        }
    }
}
