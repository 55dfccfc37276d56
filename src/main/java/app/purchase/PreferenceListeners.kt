/*
 * Keeps each dependent preference's enabled flag in step with the state of the two-state
 * preference it depends on. Dependents register under a key built from their screen's shared
 * preferences and dependency name. A state change stores the value and pushes it to every
 * dependent still reachable, and later registrations get the stored value at once.
 */
package app.purchase

import android.content.SharedPreferences
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedList

object PreferenceListeners {

    /**
     * Weak references let registered preferences be collected; cleared entries are skipped, not
     * removed.
     */
    private val listeners = HashMap<PreferenceKey, LinkedList<WeakReference<Preference>>>()
    private val lastValues = HashMap<PreferenceKey, Boolean>()

    fun register(preference: Preference) {
        val screen = preference.screen ?: throw IllegalStateException("Preference must be attached to a screen first")
        // A preference with no dependency is never tracked.
        val key = preference.dependency ?: return

        val pkey = PreferenceKey(screen.sharedPreferences, key)

        listeners.getOrPut(pkey) {
            LinkedList()
        }.add(WeakReference(preference))

        // Apply the last known state right away
        lastValues[pkey]?.let { lastValue ->
            preference.enabled = lastValue
        }
    }

    fun onPreferenceChanged(preference: TwoStatePreference) {
        val screen = preference.screen ?: throw IllegalStateException("Preference must be attached to a screen first")
        val pkey = PreferenceKey(screen.sharedPreferences, preference.key)

        val lastValue = preference.state
        lastValues[pkey] = lastValue

        listeners[pkey]?.forEach { ref ->
            ref.get()?.enabled = lastValue
        }
    }

    /**
     * Data class equality makes the store and key name together identify one dependency.
     */
    private data class PreferenceKey(private val preferenceStore: SharedPreferences?, private val key: String?)
}
