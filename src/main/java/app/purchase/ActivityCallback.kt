package app.purchase

/**
 * A one-argument callback; the tree's name for Kotlin's function type (A) -> R.
 */
typealias ActivityCallback<A, R> = (A) -> R
