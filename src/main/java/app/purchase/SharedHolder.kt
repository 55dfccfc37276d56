/*
 * Declares SharedHolder, an object with no members.
 */
package app.purchase

object SharedHolder
