/*
 * Lists the places a launch can start from.
 */
package app.purchase

/** Where a launch started; the analytics event names it. */
enum class LaunchSource {
    HOME,
    ALL_APPS,
    SEARCH,
}
