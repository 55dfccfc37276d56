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
