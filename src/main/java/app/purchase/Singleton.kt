/*
 * Declares an empty object with no members, state or behaviour.
 */
package app.purchase

object Singleton
