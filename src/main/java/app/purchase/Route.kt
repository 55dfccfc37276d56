package app.purchase

import java.net.InetSocketAddress
import java.net.Proxy

/**
 * The route a connection takes: an [Address], the [Proxy] used and the socket address to connect to.
 */
public class Route(
    /** Returns the [Address] of this route.  */
    public val address: Address,
    /** Returns the [Proxy] of this route.  */
    public val proxy: Proxy,
    /** Returns the [InetSocketAddress] of this route.  */
    public val socketAddress: InetSocketAddress
) {

    /**
     * Returns true if the address has a proxy set and this route's proxy is an HTTP proxy.
     */
    public fun usesHttpProxy(): Boolean = address.proxy != null
        && proxy.type() == Proxy.Type.HTTP

    /**
     * Routes are equal only when address, proxy and socket address all match.
     */
    override fun equals(`object`: Any?): Boolean = `object` is Route
        && `object`.address == address
        && `object`.proxy == proxy
        && `object`.socketAddress == socketAddress

    /**
     * Hashes the same three fields equals compares, so equal routes get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    /**
     * Shows only the socket address, so different routes can print identically.
     */
    override fun toString(): String = "Route{$socketAddress}"
}
