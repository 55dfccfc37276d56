package app.purchase

/**
 * onBind and onSelected default to doing nothing; the other four callbacks must be implemented.
 */
abstract class HomeCallback {
    open fun onBind(page: HomePage, binding: HomeBinding) {}

    abstract fun onItem(page: HomePage, connection: Connection)

    abstract fun onTitle(page: HomePage, title: String)

    abstract fun onPageChanged(page: HomePage, index: Int, title: String)

    open fun onSelected(page: HomePage, index: Int, title: String) {}

    abstract fun onError(page: HomePage, throwable: Throwable, connection: Connection)
}

/** The page, its view binding and the connection that HomeCallback reports on (no caller yet). */
interface HomePage

interface HomeBinding

interface Connection
