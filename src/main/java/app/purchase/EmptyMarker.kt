/*
 * Declares an internal class with no members, so its instances hold no state.
 */
package app.purchase

internal class EmptyMarker
