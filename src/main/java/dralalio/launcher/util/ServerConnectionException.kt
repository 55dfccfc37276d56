/*
 * Exception for a server connection failure that carries a retry flag; its default message embeds
 * the cause's message.
 */
package dralalio.launcher.util

open class ServerConnectionException(val isRetryable: Boolean, cause: Throwable? = null,
        message: String = "Server connection exception: ${cause?.message ?: "no cause message"}") : Exception(message, cause)
