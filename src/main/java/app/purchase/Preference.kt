package app.purchase

import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.core.content.edit
import androidx.core.view.isVisible
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Atomic building block of each [PreferenceScreen].
 */
open class Preference(key: String) : PreferenceItem(key) {

    // Position
    var screen: PreferenceScreen? = null
        private set
    var order: Int = 0
        private set

    var tag: String? = null

    // Data persistence
    private var sharedPreferences: SharedPreferences? = null
    var persistent = true

    // Behavior
    var enabled = true
        set(value) {
            field = value; notifyChanged()
        }
    var selectable = true

    private var bindListener: BindListener? = null
    var interceptor: OnPreferenceClickListener? = null

    private val pressFeedbackPending = AtomicBoolean(false)

    //region -- Internal functionality --

    open fun getWidgetLayoutResource(): Int = -1

    /** Called before the default bind logic is applied */
    open fun onBindView(holder: PreferenceScreenBinder) {}

    /**
     * Binds data and listener to initialized view.
     * @throws IllegalStateException if preference not attached to a [PreferenceScreen]
     */
    open fun bindView(holder: PreferenceScreenBinder) {
        if (screen == null)
            throw IllegalStateException("Trying to bind view for a preference not attached to a screen!")

        bindListener?.onBind(this, holder)

        // Hidden items get zero height and GONE, and binding stops here, so a recycled view has
        // its height and visibility restored below.
        holder.itemView.layoutParams.height = if (isVisible) WRAP_CONTENT else 0
        if (!isVisible) {
            holder.itemView.visibility = View.GONE
            return
        }

        // Enable/disable if necessary
        if (enabled != holder.itemView.isEnabled) holder.setEnabled(enabled)

        // Icon

        val iconVisible = holder.icon?.run {
            when {
                // An icon resource id other than -1 wins over iconDrawable. No holder icon view
                // counts as no icon.
                @Suppress("DEPRECATION") iconRes != -1 -> {
                    setImageResource(iconRes)
                    true
                }
                iconDrawable == null -> {
                    setImageDrawable(null)
                    false
                }
                else -> {
                    setImageDrawable(iconDrawable)
                    true
                }
            }
        } ?: false
        // Without an icon, the container still keeps its space unless the screen is collapsed.
        // screen was checked non-null at the start of bindView.
        holder.container.isVisible = iconVisible || !screen!!.isCollapsed
        if (holder.container.isVisible && holder.container is LinearLayout) {
            @Suppress("EXPERIMENTAL_API_USAGE")
            (holder.container as LinearLayout).gravity =
                if (screen?.selectable == true) Gravity.CENTER
                else Gravity.START or Gravity.CENTER_VERTICAL
        }

        // Title
        holder.title.apply { if (titleRes == -1) text = title else @Suppress("DEPRECATION") setText(titleRes) }

        // Summary
        @Suppress("EXPERIMENTAL_API_USAGE")
        if (holder.summary != null) holder.summary!!.apply summary@{
            val localizedSummary = resolveSummary(holder.itemView.context)
            text = localizedSummary
            isVisible = localizedSummary != null
        }

        // Value string
        holder.value?.apply {
            isVisible = when {
                @Suppress("DEPRECATION") valueRes != -1 -> {
                    setText(valueRes)
                    true
                }
                valueText == null -> {
                    text = null
                    false
                }
                else -> {
                    text = valueText
                    true
                }
            }
        }

        // Custom preference view
        holder.widgetFrame?.isVisible = holder.widgetFrame!!.childCount > 0 && this !is CategoryHeader

        // This is needed because a recycled view may have been set GONE by an earlier hidden bind.
        holder.itemView.visibility = View.VISIBLE

        // getAndSet clears the flag in the same step, so press feedback plays on one bind only,
        // however often the item is rebound.
        if (pressFeedbackPending.getAndSet(false)) {
            // Adds press feedback once
            holder.itemView.apply {
                val feedback = PressFeedbackRunnable(this)
                // The same runnable is posted at 300 ms and 600 ms, so the press state flashes
                // twice.
                postDelayed(feedback, 300); postDelayed(feedback, 600)
            }
        }
    }

    /** Saves an Int to shared preference storage. Does nothing without a storage */
    fun persistInt(value: Int) {
        sharedPreferences?.edit { putInt(persistenceKey, value) }
    }

    /** Saves a Boolean to shared preference storage. Does nothing without a storage */
    fun persistBoolean(value: Boolean) {
        sharedPreferences?.edit { putBoolean(persistenceKey, value) }
    }

    /**
     * This returns defaultValue when there is no storage (not persistent or not attached) or when
     * the key holds another type.
     */
    fun getPersistedInt(defaultValue: Int): Int {
        return try {
            sharedPreferences?.getInt(persistenceKey, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    fun getPersistedBoolean(defaultValue: Boolean): Boolean {
        return try {
            sharedPreferences?.getBoolean(persistenceKey, defaultValue) ?: defaultValue
        } catch (e: ClassCastException) {
            defaultValue
        }
    }

    open fun onAttached() {}

    //endregion
    //region -- User interaction --

    /** Calls custom binding listener first and binds data afterwards. */
    fun bind(holder: PreferenceScreenBinder) {
        onBindView(holder)

        interceptor?.run {
            if (onPreferenceClick(this@Preference, holder)) bindView(holder)
        }
    }

    /**
     * Override to define a summary to show.
     */
    protected open fun resolveSummary(context: Context): CharSequence? {
        // Disabled summaries apply only while disabled. At each level a resource id other than -1
        // wins over text. The result is null when nothing is set, which hides the summary view.
        return when {
            !enabled && disabledSummaryRes != -1 -> context.resources.getText(disabledSummaryRes)
            !enabled && disabledSummaryText != null -> disabledSummaryText
            summaryRes != -1 -> context.resources.getText(summaryRes)
            summaryText != null -> summaryText
            else -> null
        }
    }

    /**
     * Syncs UI with current state of the underlying preference data set.
     *
     * @see notifyItemChanged
     */
    fun notifyChanged() {
        // order is used as the item position on the screen. This does nothing before attach.
        screen?.notifyRangeChanged(order)
    }

    /**
     * Attaches preference to [screen] by setting all necessary data.
     *
     * @throws IllegalStateException if already attached to a screen
     */
    fun attach(screen: PreferenceScreen, order: Int) {
        // A preference can be attached only once. Storage is chosen here from persistent, so
        // changing persistent after attach does not change storage.
        if (this.screen != null)
            throw IllegalStateException("Preference was already attached to a screen!")
        this.screen = screen
        this.order = order
        sharedPreferences = if (persistent) screen.sharedPreferences else null
        PreferenceListeners.register(this)
        onAttached()
    }
    //endregion

    interface BindListener {
        fun onBind(preference: Preference, holder: PreferenceScreenBinder)
    }

    interface OnPreferenceClickListener {
        /**
         * @return true if preference should get default bind logic applied (bindView)
         */
        fun onPreferenceClick(preference: Preference, holder: PreferenceScreenBinder): Boolean
    }

    private class PressFeedbackRunnable(private val view: View) : Runnable {
        override fun run() {
            // The hotspot is centred on the view, so the feedback starts from the middle.
            view.background.setHotspot(view.width / 2f, view.height / 2f)
            view.isPressed = true
            view.isPressed = false
        }
    }
}
