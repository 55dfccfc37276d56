package app.purchase

/** A Factory that always returns null.  */
internal class NullFactory : Factory {
  override fun create(route: Route, connection: Connection): Handshake? {
    return null
  }
}
