/*
 * Gives ItemInfo another name, plus extensions that forward to its own getItemId and
 * getComparator.
 */
package app.purchase

import dralalio.launcher.core.LauncherHost

/** The stored item type under its other name. */
typealias BaseEntity = ItemInfo

val ItemInfo.itemId: Int get() = getItemId()

fun ItemInfo.Companion.getSmartSortComparator(host: LauncherHost): Comparator<ItemInfo> = getComparator(host)
