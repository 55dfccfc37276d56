package app.purchase

/**
 * A call site that knows its stack trace element and the call site that led to it.
 */
interface CallSiteInfo {
    fun getStackTrace(): StackTraceElement
    /**
     * The return type is non-null, so walking up parents never ends at null.
     */
    fun getParent(): CallSiteInfo
}
