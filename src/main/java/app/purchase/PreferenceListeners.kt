package app.purchase

import android.content.SharedPreferences
import de.Maxr1998.modernpreferences.preferences.w5MGHetV3wY7Iu8kcCkUt44POlEtm
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedList

object PreferenceListeners {

    /**
     * Weak references keep this object from holding preferences alive. Cleared references are
     * skipped but stay in the list.
     */
    private val listeners = HashMap<PreferenceKey, LinkedList<WeakReference<Preference>>>()
    private val lastValues = HashMap<PreferenceKey, Boolean>()

    fun register(preference: Preference) {
        val screen = preference.screen ?: throw IllegalStateException("Preference must be attached to a screen first")
        // Preferences without a key are ignored and never updated.
        val key = preference.key ?: return

        val pkey = PreferenceKey(screen.sharedPreferences, key)

        listeners.getOrPut(pkey) {
            LinkedList()
        }.add(WeakReference(preference))

        // Apply the last known state right away
        lastValues[pkey]?.let { lastValue ->
            preference.isEnabled = lastValue
        }
    }

    fun onPreferenceChanged(preference: w5MGHetV3wY7Iu8kcCkUt44POlEtm) {
        val screen = preference.VWgTsstccu6Q7U6JLwEb1h() ?: throw IllegalStateException("Preference must be attached to a screen first")
        val pkey = PreferenceKey(screen.sharedPreferences, preference.nEecxOgwTy())

        val lastValue = preference.TWxyZAzcNjGrMwR0gyg4j4x()
        // Stored before notifying, so a preference registered later still gets this value.
        lastValues[pkey] = lastValue

        listeners[pkey]?.forEach { ref ->
            ref.get()?.isEnabled = lastValue
        }
    }

    /**
     * The key pairs the store with the key name, so the same key in two stores is tracked
     * separately.
     */
    private data class PreferenceKey(private val preferenceStore: SharedPreferences?, private val key: String?)
}
