package app.purchase

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Every hook is a no-op, so subclasses override only the events they need.
 */
abstract class TrafficListener {
    /**
     * Produces a listener for each call, so per-call state can live in the listener.
     */
    interface ListenerFactory {
        fun create(call: Call): TrafficListener
    }

    open fun callEnd(call: Call) {
    }

    /**
     * Failure hooks receive the IOException that ended that stage.
     */
    open fun callFailed(call: Call, e: IOException) {
    }

    open fun callStart(call: Call) {
    }

    open fun canceled(call: Call) {
    }

    open fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
    }

    /**
     * The protocol may be null here, as it is in connectEnd.
     */
    open fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, e: IOException) {
    }

    open fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
    }

    open fun connectionAcquired(call: Call, connection: Connection) {
    }

    open fun connectionClaimed(call: Call, connection: Connection) {
    }

    open fun connectionMissed(call: Call, connection: Connection) {
    }

    open fun connectionReleased(call: Call, connection: Connection) {
    }

    open fun dnsEnd(call: Call, domain: String, addresses: List<InetAddress>) {
    }

    open fun dnsStart(call: Call, domain: String) {
    }

    open fun requestBodyEnd(call: Call, byteCount: Long) {
    }

    open fun requestBodyStart(call: Call, body: Marker) {
    }

    open fun requestFailed(call: Call, e: IOException) {
    }

    open fun requestHeadersEnd(call: Call, headers: Marker) {
    }

    open fun requestHeadersStart(call: Call) {
    }

    open fun responseBodyEnd(call: Call, byteCount: Long) {
    }

    open fun responseBodyStart(call: Call) {
    }

    open fun responseEnd(call: Call) {
    }

    open fun responseFailed(call: Call, e: IOException) {
    }

    open fun responseHeadersEnd(call: Call, response: Response) {
    }

    open fun responseHeadersStart(call: Call) {
    }

    open fun secureConnectEnd(call: Call, handshake: Handshake?) {
    }

    open fun secureConnectStart(call: Call) {
    }

    open fun proxySelectEnd(call: Call, url: Route, proxies: List<Proxy>) {}
    open fun proxySelectStart(call: Call) {}
    open fun routeSelected(call: Call, route: Route) {}

    /**
     * Shared instance that ignores every event. It is used where no listening is wanted.
     */
    companion object {
        @JvmField
        val NONE: TrafficListener = object : TrafficListener() {
        }
    }
}
