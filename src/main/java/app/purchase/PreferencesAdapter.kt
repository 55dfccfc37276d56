/*
 * Shows one PreferenceScreen at a time in a RecyclerView, with every row built in code. Screens
 * form a stack with the root at the bottom and the shown screen on top, and only the top screen
 * has its adapter set to this. onCreateViewHolder adds a row's children in a fixed order that
 * PreferenceScreenBinder reads back by index, so the two must change together.
 */
package app.purchase

import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Stack

typealias PreferenceScreenBinder = PreferencesAdapter.PreferenceScreenBinder

/**
 * Shows the entries of a [PreferenceScreen] in a RecyclerView. A click on a sub-screen opens it
 * (kept on a stack, [goBack] returns), a click on any other enabled entry goes to [Preference.bind].
 */
class PreferencesAdapter(root: PreferenceScreen? = null) : RecyclerView.Adapter<PreferencesAdapter.PreferenceScreenBinder>() {
    /**
     * java.util.Stack is a Vector, so firstOrNull gives the bottom element, which is the root, and
     * peek gives the top.
     */
    private val screenStack = Stack<PreferenceScreen>()

    /** The root screen; setting it drops any opened sub-screens. */
    var preferenceScreen: PreferenceScreen?
        get() = screenStack.firstOrNull()
        set(value) {
            // The top screen is detached before clearing, so no dropped screen still points at
            // this adapter; a null value leaves the stack empty and the list with no rows.
            currentScreen?.adapter = null
            screenStack.clear()
            value?.let { screenStack.push(it); it.adapter = this }
            notifyDataSetChanged()
        }

    val currentScreen: PreferenceScreen? get() = if (screenStack.isEmpty()) null else screenStack.peek()

    init {
        preferenceScreen = root
    }

    fun openScreen(screen: PreferenceScreen) {
        // The covered screen loses its adapter link while covered; goBack restores it.
        currentScreen?.adapter = null
        screenStack.push(screen)
        screen.adapter = this
        notifyDataSetChanged()
    }

    /** @return false when already on the root screen */
    fun goBack(): Boolean {
        // With only the root, or nothing, on the stack there is nothing to pop.
        if (screenStack.size < 2) return false
        screenStack.pop().adapter = null
        currentScreen?.adapter = this
        notifyDataSetChanged()
        return true
    }

    override fun getItemCount() = currentScreen?.getChildCount() ?: 0

    /**
     * The widget layout resource doubles as the view type, so entries of one kind share recycled
     * rows. This runs only while a screen is set, since getItemCount is 0 otherwise.
     */
    override fun getItemViewType(position: Int) = currentScreen!!.getChild(position).getWidgetLayoutResource()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferenceScreenBinder {
        val context = parent.context
        // Sizes are dp times density, truncated: at density 2.0 the 56 dp minimum height becomes
        // 112 px.
        val dp = context.resources.displayMetrics.density
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            minimumHeight = (56 * dp).toInt()
            setPadding((16 * dp).toInt(), (8 * dp).toInt(), (16 * dp).toInt(), (8 * dp).toInt())
            // The theme's selectable background gives touch feedback; a theme without one gets a
            // transparent drawable.
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
            background = attrs.getDrawable(0) ?: ColorDrawable(0)
            attrs.recycle()
        }
        val container = LinearLayout(context)
        row.addView(container, LinearLayout.LayoutParams((56 * dp).toInt(), WRAP_CONTENT))
        container.addView(ImageView(context), LinearLayout.LayoutParams((24 * dp).toInt(), (24 * dp).toInt()))
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        row.addView(texts, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        texts.addView(TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (viewType == CategoryHeader.VIEW_TYPE) 14f else 16f)
        })
        // Category headers get no summary view, so the binder's summary is null for them.
        if (viewType != CategoryHeader.VIEW_TYPE) texts.addView(TextView(context))
        row.addView(TextView(context))
        val widgetFrame = FrameLayout(context)
        row.addView(widgetFrame, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        when (viewType) {
            SwitchPreference.VIEW_TYPE -> widgetFrame.addView(Switch(context).apply {
                // The switch takes neither clicks nor focus, so a tap reaches the row's listener.
                isClickable = false; isFocusable = false
            })
            ImagePreference.VIEW_TYPE -> widgetFrame.addView(ImageView(context).apply { adjustViewBounds = true })
        }
        return PreferenceScreenBinder(row)
    }

    override fun onBindViewHolder(holder: PreferenceScreenBinder, position: Int) {
        val pref = currentScreen!!.getChild(position)
        pref.bindView(holder)
        // The listener is set anew on every bind, so a recycled row always acts for the entry last
        // bound to it.
        holder.itemView.setOnClickListener {
            when {
                !pref.enabled || pref is CategoryHeader -> Unit
                pref is PreferenceScreen -> openScreen(pref)
                else -> pref.bind(holder)
            }
        }
    }

    /** The views of one entry; see [onCreateViewHolder] for their order. */
    class PreferenceScreenBinder(view: View) : RecyclerView.ViewHolder(view) {
        private val row = view as ViewGroup
        val container: View = row.getChildAt(0)
        /**
         * These index casts mirror the order in onCreateViewHolder; a reordered row breaks them.
         */
        val icon: ImageView? = (container as ViewGroup).getChildAt(0) as ImageView
        private val texts = row.getChildAt(1) as ViewGroup
        val title: TextView = texts.getChildAt(0) as TextView
        val summary: TextView? = texts.getChildAt(1) as TextView?
        val value: TextView? = row.getChildAt(2) as TextView
        val widgetFrame: ViewGroup? = row.getChildAt(3) as ViewGroup
        val view: View get() = itemView

        /** The view a link opened from this entry starts from. */
        fun payload(): View = itemView

        fun setEnabled(enabled: Boolean) = setEnabled(itemView, enabled)

        /**
         * Recurses through all descendants, so the icon, texts and widget take the state too.
         */
        private fun setEnabled(view: View, enabled: Boolean) {
            view.isEnabled = enabled
            if (view is ViewGroup) for (i in 0 until view.childCount) setEnabled(view.getChildAt(i), enabled)
        }
    }
}
