package app.purchase

interface Factory {
    /**
     * May return null, so callers get no handshake in that case.
     */
    fun create(route: Route, response: Connection): Handshake?

    companion object {
        val default: Factory = NullFactory()

        init {
            AlternateFactory()
        }
    }
}
