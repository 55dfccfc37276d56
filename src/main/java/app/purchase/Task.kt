package app.purchase

interface Task {
    fun execute(forWebSocket: Boolean): Connection.Response

    fun cancel()

    fun close()

    /**
     * The sink timeout is given in milliseconds.
     */
    fun sink(proxy: Handshake, timeoutMillis: Long) : Sink

    fun source(connection: Connection): Source

    fun stream(): okhttp3.internal.connection.w5MGHetV3wY7Iu8kcCkUt44POlEtm

    fun release(proxy: Handshake)

    fun timeout(connection: Connection): Long

    fun flush()

    companion object Singleton {
    }
}
