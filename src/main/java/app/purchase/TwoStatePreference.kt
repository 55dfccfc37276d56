/*
 * Settings entries built on Preference. TwoStatePreference keeps an on/off value that it loads
 * when attached, flips on each click and writes back through updateState. That method lets a
 * listener veto the change, then persists the value, refreshes the view and tells
 * PreferenceListeners, so dependent entries follow. The smaller subclasses each pick their own
 * widget layout, and ImagePreference also sets an image and a height limit on its view.
 */
package app.purchase

import android.widget.CompoundButton

/**
 * An entry that is on or off. Its state is stored under [key] (unless not persistent), a click
 * flips it, and entries whose dependency is this key follow [state] (see [PreferenceListeners]).
 */
abstract class TwoStatePreference(key: String) : Preference(key) {
    private var checkedInternal = false
    var checked: Boolean
        get() = checkedInternal
        set(value) {
            // Setting the same value again does nothing. A real change goes through the same veto,
            // persist and notify path as a click, just without a holder.
            if (value != checkedInternal) updateState(null, value)
        }

    /** The value shown while nothing is stored yet. */
    var defaultValue = false
    var checkedChangeListener: OnCheckedChangeListener? = null

    val state: Boolean get() = checkedInternal

    override fun onAttached() {
        // The stored value is read when the entry is attached, and defaultValue is used only if
        // nothing is stored. Dependents are updated right away.
        checkedInternal = getPersistedBoolean(defaultValue)
        PreferenceListeners.onPreferenceChanged(this)
    }

    override fun bindView(holder: PreferenceScreenBinder) {
        super.bindView(holder)
        (holder.widgetFrame?.getChildAt(0) as? CompoundButton)?.isChecked = checkedInternal
    }

    /** A click (see [Preference.bind]) flips the state. */
    override fun onBindView(holder: PreferenceScreenBinder) {
        updateState(holder, !checkedInternal)
    }

    private fun updateState(holder: PreferenceScreenBinder?, new: Boolean) {
        // The listener may veto the change by returning false.
        if (checkedChangeListener?.onCheckedChanged(this, holder, new) != false) {
            // The value is persisted before the in-memory state changes, so a listener that reads
            // the stored value during the notification sees the new one.
            persistBoolean(new)
            checkedInternal = new
            // A click refreshes its own row directly. Any other change asks for a rebind instead.
            if (holder != null) bindView(holder) else notifyChanged()
            PreferenceListeners.onPreferenceChanged(this)
        }
    }

    interface OnCheckedChangeListener {
        /**
         * Called before a new state is stored; holder is null when the change did not come from a
         * click. @return true to store and show the new state
         */
        fun onCheckedChanged(preference: TwoStatePreference, holder: PreferenceScreenBinder?, checked: Boolean): Boolean
    }
}

open class SwitchPreference(key: String) : TwoStatePreference(key) {
    override fun getWidgetLayoutResource() = VIEW_TYPE

    companion object {
        const val VIEW_TYPE = 1
    }
}

/** A section title; it cannot be clicked. */
class CategoryHeader(key: String) : Preference(key) {
    init {
        // Headers store nothing under their key.
        persistent = false
    }

    override fun getWidgetLayoutResource() = VIEW_TYPE

    companion object {
        const val VIEW_TYPE = 2
    }
}

/** An entry that shows an image, at most [maxImageHeight] pixels high. */
class ImagePreference(key: String) : Preference(key) {
    /**
     * -1 means no image was set, so the layout's own image is left unchanged.
     */
    var imageRes = -1
    /**
     * Int.MAX_VALUE sets no height limit.
     */
    var maxImageHeight = Int.MAX_VALUE

    override fun getWidgetLayoutResource() = VIEW_TYPE

    override fun bindView(holder: PreferenceScreenBinder) {
        super.bindView(holder)
        (holder.widgetFrame?.getChildAt(0) as? android.widget.ImageView)?.apply {
            if (imageRes != -1) setImageResource(imageRes)
            maxHeight = maxImageHeight
        }
    }

    companion object {
        const val VIEW_TYPE = 3
    }
}
