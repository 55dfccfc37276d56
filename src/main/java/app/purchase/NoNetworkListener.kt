/*
 * A single callback, onRetry, for implementers to run when asked.
 */
package app.purchase

interface NoNetworkListener {
    fun onRetry()
}
