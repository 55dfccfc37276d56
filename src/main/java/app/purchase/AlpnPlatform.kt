package app.purchase

import android.annotation.SuppressLint
import android.net.ssl.SSLSockets
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket

/**
 * Socket adapter using Android's [SSLSockets] API (API 29+) for session tickets and ALPN.
 */
@SuppressLint("NewApi")
internal class AlpnPlatform : SocketAdapter {
    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return SSLSockets.isSupportedSocket(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun configureTls(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        try {
            // Enable session tickets.
            SSLSockets.setUseSessionTickets(sslSocket, true)

            // Enable ALPN.
            val parameters = sslSocket.sslParameters
            val names = AlpnHelper.protocolNames(protocols)
            // sslParameters returns a copy, so it must be assigned back for ALPN to take effect.
            parameters.applicationProtocols = names.toTypedArray()
            sslSocket.sslParameters = parameters
        } catch (iae: IllegalArgumentException) {
            // Rethrown as IOException so callers treat it like any other connection failure.
            throw IOException("Android internal error", iae)
        }
    }

    override fun getSelectedProtocol(
        sslSocket: SSLSocket
    ): String? {
        val protocol = sslSocket.applicationProtocol
        // We allow absence of a protocol, assuming the caller will use the fallback.
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun isSupported(): Boolean = isAlpnSupported

    internal companion object {
        /**
         * Both the helper and API 29 (where SSLSockets exists) are required.
         */
        val isAlpnSupported: Boolean
            get() = AlpnHelper.isAvailable && Build.VERSION.SDK_INT >= 29

        /**
         * Returns null when unsupported, so callers can pick another adapter.
         */
        fun buildIfSupported(): SocketAdapter? = if (isAlpnSupported) AlpnPlatform() else null
    }
}
