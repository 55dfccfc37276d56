package app.purchase

import androidx.lifecycle.Observer

private class ObserverAdapter(private val delegate: EventHandler) : Observer<Any?> {

    /**
     * Every value, null included, goes to the delegate unchanged.
     */
    override fun onChanged(value: Any?) {
        delegate.handle(value)
    }
}

/** Receives the values an observer adapter passes on. */
fun interface EventHandler {
    fun handle(value: Any?)
}
