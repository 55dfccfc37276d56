package app.purchase

import javax.net.ssl.SSLSocket

/**
 * Abstracts TLS setup and protocol negotiation for the SSLSocket implementations an adapter
 * matches.
 */
internal interface SocketAdapter {
    fun matchesSocket(socket: SSLSocket): Boolean

    /** Configure the socket connection. */
    fun configureTls(socket: SSLSocket, hostname: String, protocols: List<Protocol>)

    /** What protocol did the peer select, if any? */
    fun getSelectedProtocol(socket: SSLSocket): String?

    val isSupported: Boolean
}
