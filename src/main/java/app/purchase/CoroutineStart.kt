package app.purchase

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume

/**
 * Creates a coroutine from this block with [receiver] and starts it right away on its
 * intercepted continuation; the result is delivered to [completion].
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
): Unit {
    // intercepted() sends the first step through the context's dispatcher instead of running it on
    // the caller's thread.
    createCoroutineUnintercepted(receiver, completion).intercepted().resume(Unit)
}
