/*
 * Function object that builds a new unbounded channel of billing results on each call, so sending
 * to it never suspends.
 */
package app.purchase

import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.channels.Channel

object UnlimitedChannelProvider : () -> Channel<BillingResult> {
    override fun invoke() = Channel<BillingResult>(Channel.UNLIMITED)
}
