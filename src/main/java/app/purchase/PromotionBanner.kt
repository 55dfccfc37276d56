/*
 * Serves as the base for purchase sheets that show a subscription offer. onContentReady fills the
 * renewal note, decides whether the subscription product's free-trial period applies and shows or
 * hides the promotion block. It then hands two price labels to the subclass through
 * setButtonLabels. buildPriceLabel builds each label from a caption plus a price line taken from
 * SkuDetails, and highlightSubstring shrinks that price line with a relative size span. The
 * promotion views are looked up once from sheetView when the object is built.
 */
package app.purchase

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.notification.WhenFormatter
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.PermissionHelper
import com.android.billingclient.api.SkuDetails

abstract class PromotionBanner(
    activity: PurchaseProActivity,
    layoutRes: Int,
) : PurchaseSheet(activity, layoutRes) {

    private val promotionLayout: ViewGroup =
        sheetView.findViewById(R.id.promotion_layout)
    private val promotionTitleView: TextView =
        promotionLayout.findViewById(R.id.promotion_title)
    private val subtitleView: TextView =
        promotionLayout.findViewById(R.id.promotion_subtitle)

    abstract fun setButtonLabels(
        primaryLabel: CharSequence,
        secondaryLabel: CharSequence,
    )

    override fun onContentReady() {
        subscriptionNoteView.apply {
            visibility = View.VISIBLE
            text = activity.getString(R.string.concatenation_dot,
                activity.getString(R.string.sub_button_renewal_automatic),
                activity.getString(R.string.sub_button_cancel))
        }

        val promo = activity.promoState
        // Both PermissionHelper extensions at the end of the file return false, so this is true
        // only when promo.isEligible is. Otherwise subPeriod is null and the plain sub_button
        // caption is used.
        val isLimitedTime = (promo.isEligible ||
                PermissionHelper.isGranted()) || PermissionHelper.hasPermission()
        val subPeriod = if (isLimitedTime) {
            activity.productDetails?.freeTrialPeriod
        } else {
            null
        }
        // Only the one-week and four-weeks-two-days trials mark the secondary price line as a free
        // trial, and a P8W5D trial changes the caption but not the price line.
        val isPeriod = subPeriod == "P1W" || subPeriod == "P4W2D"
        val primaryLabel = activity.getString(R.string.iap_button)
        // Periods are ISO 8601 durations
        val secondaryStringRes = when (subPeriod) {
            "P1W" -> R.string.sub_button_free_week
            "P4W2D" -> R.string.sub_button_free_month
            "P8W5D" -> R.string.sub_button_free_two_months
            else -> R.string.sub_button
        }
        val secondaryLabel = activity.getString(secondaryStringRes)

        val purchaseModel = promo.purchaseModel
        // The promotion block is shown only when the purchase model's state is active and its
        // cooldown is active, and either being false hides it.
        if (!purchaseModel.state.isActive || !purchaseModel.isCooldownActive) {
            promotionLayout.visibility = View.GONE
        } else {
            promotionLayout.visibility = View.VISIBLE
            promotionTitleView.text = activity.getString(R.string.concatenation_newline,
                activity.getString(R.string.second_anniversary_special_title),
                activity.getString(R.string.sub_button_free_two_months_long))
            subtitleView.text = activity.getString(R.string.second_anniversary_special_time_until,
                WhenFormatter(activity, purchaseModel.specialOfferEndDate).format())
        }

        // The primary button prices the monthly product with the one-off period text, and the
        // secondary button prices productDetails with the subscription period text.
        val primaryPriceLabel = buildPriceLabel(
            activity,
            primaryLabel,
            activity.monthlyProductDetails,
            isPeriod = false,
            isFreeTrial = false,
        )
        val secondaryPriceLabel = buildPriceLabel(
            activity,
            secondaryLabel,
            activity.productDetails,
            isPeriod = true,
            isFreeTrial = isPeriod,
        )

        setButtonLabels(primaryPriceLabel, secondaryPriceLabel)
    }

    companion object {
        fun buildPriceLabel(
            context: Context,
            label: String,
            productDetails: SkuDetails?,
            isPeriod: Boolean,
            isFreeTrial: Boolean,
        ): CharSequence {
            // Without product details the caption is returned alone, with no price line or span.
            productDetails ?: return label

            val period = context.getString(
                if (isPeriod) R.string.sub_button_period else R.string.iap_button_period)
            var secondLine = context.getString(R.string.concatenation_slash,
                productDetails.price, period)
            if (isFreeTrial) {
                // A free-trial line is accepted only with a subscription period, and
                // onContentReady passes isPeriod true for the secondary label, so this check holds
                // there.
                check(isPeriod)
                secondLine = context.getString(R.string.sub_button_price_free_trial, secondLine)
            }
            return highlightSubstring(
                context.getString(R.string.concatenation_newline, label, secondLine),
                secondLine,
            )
        }

        private fun highlightSubstring(
            source: String,
            substring: String,
        ): CharSequence {
            // Only the first occurrence is sized. For example, if the price line starts at index
            // 10 and is 11 characters long, the span covers indices 10 up to 21, and a missing
            // substring leaves the text unstyled.
            val idx = source.indexOf(substring)
            if (idx < 0) {
                return source
            }
            val builder = SpannableStringBuilder(source)
            builder.setSpan(RelativeSizeSpan(0.85714287f), idx, substring.length + idx,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return builder
        }
    }
}

// The two trial overrides the code above checks; this build has neither.
private fun PermissionHelper.Companion.isGranted() = false
private fun PermissionHelper.Companion.hasPermission() = false
