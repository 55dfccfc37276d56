/*
 * Wraps each observer in a counter check. sent counts the values set, and each wrapper remembers
 * the count it last delivered.
 */
package dralalio.launcher.util

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Hands each sent value to the observers of a lifecycle owner (LiveData underneath): sent on the
 * main thread it is delivered at once, from another thread it is posted to the main thread. An
 * observer gets only values sent after it started observing, so a recreated activity does not get
 * the last event again.
 */
open class CallbackRegistry<T> : MutableLiveData<T>() {
    private var sent = 0

    fun send(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    fun signalUpdate(value: T) = send(value)

    override fun setValue(value: T) {
        // postValue also ends in setValue on the main thread, so posted values are counted when
        // they arrive.
        sent++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, object : Observer<T> {
            private var seen = sent

            override fun onChanged(value: T) {
                // Example: three sends while the owner is stopped bring one call, with the last
                // value, once it starts. LiveData's replay on observe is dropped because sent
                // equals seen.
                if (sent > seen) {
                    seen = sent
                    observer.onChanged(value)
                }
            }
        })
    }
}
