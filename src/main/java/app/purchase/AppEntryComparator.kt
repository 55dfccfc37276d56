/*
 * Orders app entries lexicographically by their package name, which sorts the shortcut preview
 * list.
 */
package app.purchase

import java.util.Comparator

internal class AppEntryComparator : Comparator<ShortcutPreviewScreen.AppEntry> {
    override fun compare(o1: ShortcutPreviewScreen.AppEntry, o2: ShortcutPreviewScreen.AppEntry): Int
            = compareValues(o1.getPackageName(), o2.getPackageName())
}
