package app.purchase

import kotlin.coroutines.CoroutineContext

/**
 * Interface representing a continuation after a suspension point that returns a value of type `T`.
 */
internal interface Continuation<in T> {
    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    public val context: CoroutineContext

    /**
     * Resumes the execution of the corresponding coroutine passing a successful or failed [result] as the
     * return value of the last suspension point.
     */
    public fun resumeWith(result: Result<T>)
}
