/*
 * Declares a member-less singleton object visible only within its module.
 */
package app.purchase

internal object EmptyToken
