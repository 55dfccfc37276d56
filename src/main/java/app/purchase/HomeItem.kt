/*
 * Declares HomeItem as an empty interface with no members.
 */
package app.purchase

interface HomeItem
