/*
 * Reports a plugin's result to the calling activity. The result is canceled unless both blurb and
 * bundle are set; otherwise it is OK, with both attached as extras.
 */
package app.purchase

import android.app.Activity
import android.content.Intent
import android.os.Bundle

public class LocalePluginResult(
    private val blurb: String? = null,
    private val bundle: Bundle? = null
): PluginResult() {
    override fun finishWithResult(activity: Activity) {
        when {
            // An instance built with the defaults always cancels.
            blurb == null || bundle == null ->
                activity.setResult(Activity.RESULT_CANCELED)

            else -> activity.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle)
                putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb)
            })
        }
    }
}
