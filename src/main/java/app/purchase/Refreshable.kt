package app.purchase

/**
 * Contract for objects that can be refreshed on demand and report a count.
 */
interface Refreshable {
    fun refresh()
    fun getCount(): Int
}
