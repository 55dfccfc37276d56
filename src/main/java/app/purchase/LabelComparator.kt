/*
 * Orders widget items by widget key; other elements fail the cast.
 */
package app.purchase

class LabelComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as WidgetItem).getWidgetKey(), (o2 as WidgetItem).getWidgetKey())
    }
}
