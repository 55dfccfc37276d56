/*
 * Shows a transient dialog that, for pro users only, loads usage records between two fixed
 * instants, displays their first and last dates under a message, and animates a count of them.
 * Construction hides the root view and starts a coroutine that checks purchase state, queries the
 * database off the main thread, fills the text, fades the dialog in and only then runs the counter
 * animation. Dismissal fades it out and removes the root view from the host container.
 */
package app.purchase

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.DialogBase
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.NavigationItem
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.MiscUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Calendar

class UsageDialog(
    host: DialogHost,
    dialog: UsageDialogArgs,
) : DialogBase<UsageDialogArgs>(
    host, dialog, R.layout.dialog_usage
), ViewTreeObserver.OnGlobalLayoutListener {

    private val usageCounter = rootView.findViewById<TextView>(R.id.usage_counter)
    private val contentTextView = rootView.findViewById<TextView>(R.id.content_text_view)

    init {
        contentContainer.viewTreeObserver.addOnGlobalLayoutListener(this)
        // The root starts fully transparent, so nothing is visible until the data has loaded and
        // the fade-in runs.
        rootView.alpha = 0f
        rootView.setOnClickListener {
            close()
        }
        val appName = context.getString(
            R.string.dialog_usage_message, context.getString(
                R.string.app_name_untranslated
            )
        )
        launch {
            // Non-pro users get closed before any query, so the dialog never becomes visible.
            if (!launcher.purchases.state.isPro) {
                close()
                return@launch
            }
            // Traced: day-of-year 1 with time cleared gives midnight on 1 January; changing only
            // the year then yields start at 2019 and end at 2020.
            val cal = Calendar.getInstance()
            cal.set(Calendar.DAY_OF_YEAR, 1)
            MiscUtils.clearTimeOfDay(cal)
            cal.set(Calendar.YEAR, 2019)
            val start = cal.timeInMillis
            cal.set(Calendar.YEAR, 2020)
            val end = cal.timeInMillis
            val entities = withContext(Dispatchers.IO) {
                launcher.repository.usageDao().queryUsage(start, end)
            }
            // An empty result falls back to the query bounds; both ends read the record's start
            // field, and which record is first depends on the DAO's ordering.
            val usageStart = entities.firstOrNull()?.start ?: start
            val usageEnd = entities.lastOrNull()?.start ?: end
            val df = DateFormat.getDateInstance(DateFormat.SHORT)
            val text =
                "$appName\n(${df.format(usageStart)} - ${df.format(usageEnd)})\n\n${context.getString(
                    R.string.purchase_pro_thank_you
                )}"
            contentContainer.visibility = View.VISIBLE
            contentTextView.text = text
            rootView.animate().alpha(1f).setDuration(300)
                .setInterpolator(LauncherUtils.getInterpolator())
                .withEndAction {
                    // Runs only after the fade-in ends, so the count starts from a visible dialog.
                    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    valueAnimator.duration = 5000
                    valueAnimator.interpolator = DecelerateInterpolator(1.5f)
                    valueAnimator.addUpdateListener {
                        usageCounter.alpha = it.animatedFraction
                        // With 40 records at fraction 0.5 this shows 20; toInt truncates, and only
                        // fraction 1 shows the full count.
                        usageCounter.text = (entities.size * it.animatedFraction)
                            .toInt().toString()
                    }
                    valueAnimator.start()
                }
        }
    }

    override fun onShow() {
    }

    override fun onDismiss() {
        super.onDismiss()
        rootView.animate().alpha(0f).setDuration(250)
            .setInterpolator(LauncherUtils.getExitInterpolator())
            .withEndAction {
                // The view is removed only once the fade-out finishes.
                host.dialogContainer.removeView(rootView)
            }
    }

    override fun onGlobalLayout() {
        // Unregisters on the first layout pass, so this callback runs once.
        contentContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}

private val AppComponent.purchases get() = purchaseModel
private val AppComponent.repository get() = database
private fun ItemRecordDao.queryUsage(start: Long, end: Long) = getItemsBetween(start, end)
private val DialogHost.dialogContainer get() = contentView

/** Opens the usage dialog. */
class UsageDialogArgs : NavigationItem() {
    /**
     * Each call builds a new dialog instance from these arguments.
     */
    override fun createContent(host: DialogHost) = UsageDialog(host, this)
}
