package app.purchase

/**
 * Attaches the suppressed throwable to possibleCause through the JVM's own suppression list.
 */
internal open class SuppressedExceptionStrategy : PlatformSupport() {
    override fun addSuppressed(possibleCause: Throwable, suppressed: Throwable) = possibleCause.addSuppressed(suppressed)
}
