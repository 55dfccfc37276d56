/*
 * Declares the callback for changes to the installed widget providers.
 */
package dralalio.launcher.imported

/** Watches the installed widget providers. */
interface WidgetProviderTracker {
    /** Told when the installed widget providers change. */
    fun interface Listener {
        fun refresh()
    }
}
