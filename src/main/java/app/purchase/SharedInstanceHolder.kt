/*
 * A singleton object with no members, so it holds no state.
 */
package app.purchase

object SharedInstanceHolder
