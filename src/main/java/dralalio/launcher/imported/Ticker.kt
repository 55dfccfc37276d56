package dralalio.launcher.imported

import app.purchase.HomeController2

/** The home screen's clock ticks (the event bus's tick listeners). */
interface Ticker {
    /** A tick listener that has nothing to reset. */
    interface Listener : HomeController2.TickListener {
        override fun onReset() {}
    }
}
