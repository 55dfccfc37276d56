/*
 * Declares HomeSupport as a singleton object with no members.
 */
package app.purchase

object HomeSupport
