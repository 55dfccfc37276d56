/*
 * Runs a block and logs any Exception it throws through ErrorLog instead of passing it on; an
 * Error still propagates.
 */
package app.purchase

object ErrorLogger {
    /** Runs [block]; an exception is logged and goes no further. */
    inline fun silently(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            ErrorLog.logThrowable(e)
        }
    }
}
