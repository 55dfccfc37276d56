/*
 * Makes subclasses provide a single Long value through stableId.
 */
package app.purchase

internal abstract class StableIdSource {
    abstract val stableId: Long
}
