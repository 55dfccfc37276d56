/*
 * A plain exception carrying a message and an optional cause.
 */
package dralalio.launcher.util

class SIException(message: String?, cause: Throwable? = null) : Exception(message, cause)
