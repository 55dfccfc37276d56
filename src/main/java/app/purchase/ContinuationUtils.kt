package app.purchase

import kotlin.coroutines.Continuation

// No-op hook taking a continuation
fun beforeContinuation(continuation: Continuation<*>) {}

// No-op hook taking a continuation
fun afterContinuation(continuation: Continuation<*>) {}

/**
 * The cast is unchecked; type arguments are erased, so it cannot throw here.
 */
fun <T> castContinuation(continuation: Continuation<in T>): Continuation<T> {
    return continuation as Continuation<T>
}
