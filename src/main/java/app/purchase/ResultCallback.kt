/*
 * Declares a callback type joining VarargCallback with Kotlin's function marker.
 */
package app.purchase

/**
 * R may be nullable; kotlin.Function declares no members of its own.
 */
interface ResultCallback<R: Any?> : VarargCallback<R>, kotlin.Function<R>
