/*
 * Lets tick listeners of the event bus skip implementing onReset.
 */
package dralalio.launcher.imported

import app.purchase.EventBus

/** The home screen's clock ticks (the event bus's tick listeners). */
interface Ticker {
    /** A tick listener that has nothing to reset. */
    interface Listener : EventBus.TickListener {
        override fun onReset() {}
    }
}
