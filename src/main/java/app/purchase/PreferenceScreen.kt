/*
 * Holds an ordered list of child preferences assembled by a Builder, which rejects bad or
 * duplicate keys and resolves the SharedPreferences before construction. Each child is attached to
 * the screen with its index, and change notifications go to whichever adapter is assigned.
 */
package app.purchase

import android.content.Context
import android.content.SharedPreferences

/**
 * Class used to represent the state of a screen of preferences.
 *
 * Instances are created with [PreferenceScreenBuilder.build].
 */
class PreferenceScreen private constructor(builder: Builder) : Preference(builder.key) {
    var adapter: PreferencesAdapter? = null
    var position: Int = 0
    var depth: Int = 0
    val isCollapsed: Boolean = builder.keepContext
    val sharedPreferences = builder.sharedPreferences
    private val childrenByKey = builder.childrenByKey
    private val children: List<Preference> = builder.children
    val persistEnabled = builder.persistEnabled

    init {
        initFromBuilder(builder)

        // Each child is given this screen and its index in children; for example, the third child
        // gets index 2.
        children.indices.forEach {
            children[it].attach(this, it)
        }
    }

    /**
     * Returns the number of children in this screen.
     */
    fun getChildCount() = children.size

    /**
     * Returns the preference at the given index.
     *
     * @param index The index of the preference item.
     */
    fun getChild(index: Int) = children[index]

    /**
     * Does nothing while no adapter is set; with the default count, only the item at position is
     * refreshed.
     */
    fun notifyRangeChanged(position: Int, count: Int = 1) {
        adapter?.notifyItemRangeChanged(position, count)
    }

    class Builder private constructor(context: Context?, key: String) : PreferenceItem(key),
        PreferenceAddListener {
        internal val childrenByKey = HashMap<String, Preference>()
        internal val children = ArrayList<Preference>()
        private var context: Context? = context
        var sharedPreferences: SharedPreferences? = null
            private set
        var keepContext = false
        var persistEnabled: Boolean = true
        /**
         * For a context whose package name is p, the file is p_preferences; without a context, a
         * fixed name is used.
         */
        private var sharedPreferencesName =
            this.context?.packageName?.plus("_preferences") ?: "package_preferences"

        constructor(context: Context) : this(context, "root")

        constructor(parent: Builder, key: String) : this(parent.context, key)

        override fun addPreference(preference: Preference) {
            // The checks run in order: key root is refused, an empty key is allowed only for a
            // screen, and a non-empty key already in childrenByKey is refused; empty-key screens
            // are kept only in children, so several may coexist.
            if (preference.key == "root") {
                throw UnsupportedOperationException("A screen with key 'root' cannot be added as a sub-screen! If you are trying to add a sub-screen to your preferences model, use the `subScreen {}` function.")
            } else if (preference.key.isEmpty() && preference !is PreferenceScreen) throw UnsupportedOperationException(
                "Preference key may not be empty!"
            ) else if (preference.key.isNotEmpty() && childrenByKey.put(
                    preference.key,
                    preference
                ) != null
            ) {
                throw UnsupportedOperationException("A preference with this key is already in the screen!")
            }
            children.add(preference)
        }

        operator fun Preference.unaryPlus() = addPreference(this)

        fun build(): PreferenceScreen {
            // Mode 0 is Context.MODE_PRIVATE; the context is cleared next, so a second call to
            // build leaves sharedPreferences null.
            sharedPreferences = context?.getSharedPreferences(sharedPreferencesName, 0)
            context = null
            return PreferenceScreen(this)
        }
    }

    interface PreferenceAddListener {
        fun addPreference(preference: Preference)
    }

    /**
     * Equality depends only on key and children, so position, depth and adapter do not affect it;
     * hashCode below uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PreferenceScreen

        if (key != other.key) return false
        if (children != other.children) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + children.hashCode()
        return result
    }
}

typealias PreferenceScreenBuilder = PreferenceScreen.Builder
