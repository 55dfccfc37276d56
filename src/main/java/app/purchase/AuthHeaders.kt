package app.purchase

import java.nio.charset.Charset

object AuthHeaders {


    /**
     * Return value for the standard "Authorization" header for Basic Auth.
     */
    @JvmStatic
    fun basicAuth(username: String, password: String, charset: Charset): String {
        var header = "$username:$password"
        // The charset picks the bytes before Base64 encoding; "a" and "b" give "Basic YTpi".
        header = java.util.Base64.getEncoder().encodeToString(header.toByteArray(charset))
        return "Basic $header"
    }
}
