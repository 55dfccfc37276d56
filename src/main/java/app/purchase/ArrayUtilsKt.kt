package app.purchase

fun <T> Array<out T>.sortedCopy(comparator: Comparator<in T>): Array<out T> {
    // An empty array is returned as the same instance. Otherwise the sort runs on a copy, so the
    // receiver's order is never changed.
    if (isNotEmpty()) {
        return this.copyOf().apply { sortWith(comparator) }
    }
    return this
}

fun <T> Array<out T>.elementIndex(element: T): Int {
    // A null element is matched by identity with null. Others are matched with equals. The first
    // match wins, and -1 means absent.
    if (element == null) {
        this.forEachIndexed { index, any ->
            if (any == null)
                return index
        }
    } else {
        this.forEachIndexed { index, any ->
            if (element == any)
                return index
        }
    }
    return -1
}

fun <T> Array<out T>.contains(element: T): Boolean {
    return elementIndex(element) >= 0
}

fun <T> Array<out T>.first(): T {
    if (isEmpty()) throw NoSuchElementException("Array is empty.")
    return get(0)
}

fun <T> Array<out T>.firstOrNull(): T? {
    if (isEmpty()) return null
    return get(0)
}


fun <T> Array<out T>.toDistinctList(): List<T> {
    val set = this.toLinkedSet()
    return set.toList()
}


fun <T> Array<out T>.lastOrNull(): T? {
    if (isEmpty()) return null
    return get(size - 1)
}

fun <T> Array<out T>.toList(): List<T> {
    return when (size) {
        0 -> emptyList()
        1 -> kotlin.collections.listOf(get(0))
        else -> toMutableList()
    }
}

fun <T> Array<out T>.sortedList(comparator: Comparator<in T>): List<T> {
    return sortedCopy(comparator).asList()
}

fun <T> Array<out T>.toMutableList(): MutableList<T> {
    return java.util.ArrayList(this.asCollection())
}

fun <T : Comparable<T>> Array<out T>.toSortedListOrEmpty(): List<T> {
    if (isEmpty()) {
        return emptyList()
    }
    val toMutableList = toMutableList()
    toMutableList.sort()
    return toMutableList
}


fun <T, C : MutableCollection<in T>> Array<out T>.addAllTo(destination: C): C {
    for (item in this) {
        destination.add(item)
    }
    return destination
}

fun <C : MutableCollection<in T>, T> Array<out T?>.filterNotNullTo(destination: C): C {
    for (element in this) if (element != null) destination.add(element)
    return destination
}

fun <T> Array<out T?>.filterNotNullList(): List<T> {
    return filterNotNullTo(ArrayList())
}

fun <T> Array<out T>.toLinkedSet(): Set<T> {
    // LinkedHashSet drops duplicates and keeps the order of first occurrence. For example, [b, a,
    // b] gives [b, a].
    return addAllTo(LinkedHashSet<T>(mapCapacity(this.size)))
}

fun <T> Array<out T>.toSet(): Set<T> {
    return when (this.size) {
        0 -> emptySet()
        1 -> setOf(get(0))
        else -> addAllTo(LinkedHashSet<T>(mapCapacity(this.size)))
    }
}

fun Array<out Double>.maxOrNull(): Double? {
    if (isEmpty()) return null
    var max = this[0]
    // Element 0 seeds max, so the loop starts at 1. A one-element array skips the loop.
    for (index in 1..lastIndex) {
        max = maxOf(max, this[index])
    }
    return max
}


fun <T, R> Array<out T>.zipPairs(arrayB: Array<out R>): List<Pair<T, R>> {
    // Pairing stops at the shorter array, and extra elements of the longer one are ignored.
    val minCommonSize = minOf(size, arrayB.size)
    val list = ArrayList<Pair<T, R>>(minCommonSize)
    (0 until minCommonSize).forEach {
        list.add(this[it] to arrayB[it])
    }
    return list
}

fun IntArray.firstOrNull(): Int? {
    return if (isEmpty()) null else this[0]
}


fun <T> Array<out T>.withIndex(): Iterable<IndexedValue<T>> {
    return IndexingIterable { iterator() }
}

inline val <T> Array<out T>.indices: IntRange
            /**
             * Returns the range of valid indices for the array.
             */
            get() = IntRange(0, lastIndex)

/**
 * Returns a range of valid indices for this array.
 */
inline val IntArray.indices: IntRange
            get() {
        return IntRange(0, lastIndex)
    }


val IntArray.lastIndex: Int
                    get() = this.size - 1


val <T> Array<out T>.lastIndex: Int
                get() = this.size - 1


fun IntArray.sum(): Int {
    var sum = 0
    for (element in this) {
        // Int addition wraps on overflow without an error. For example, [Int.MAX_VALUE, 1] sums to
        // Int.MIN_VALUE.
        sum += element
    }
    return sum
}

public fun CharArray.single(): Char {
    return when (size) {
        0 -> throw NoSuchElementException("Array is empty.")
        1 -> this[0]
        else -> throw IllegalArgumentException("Array has more than one element.")
    }
}

public fun <T> Array<out T>.singleOrNull(): T? {
    // Null covers three cases: an empty array, more than one element, and a single null element.
    return if (size == 1) this[0] else null
}

fun IntArray.indexOf(element: Int): Int {
    for (index in 0 until size) {
        if (element == this[index]) {
            return index
        }
    }
    return -1
}


fun IntArray.contains(element: Int): Boolean {
    return indexOf(element) >= 0
}

fun <T> Array<out T>.joinToString(separator: CharSequence = ", ",
                                  prefix: CharSequence = "",
                                  postfix: CharSequence = "",
                                  limit: Int = -1,
                                  truncated: CharSequence = "...",
                                  transform: ((T) -> CharSequence)? = null): String {
    val builder = StringBuilder()
    joinTo(builder, separator, prefix, postfix, limit, truncated, transform)
    return builder.toString()
}

// A negative limit appends every element; otherwise the rest is replaced by truncated.
fun <T, A : Appendable> Array<out T>.joinTo(buffer: A,
                                           separator: CharSequence,
                                           prefix: CharSequence,
                                           postfix: CharSequence,
                                           limit: Int,
                                           truncated: CharSequence,
                                           transform: ((T) -> CharSequence)?): A {
    buffer.append(prefix)
    var count = 0
    for (element in this) {
        // The separator is written before the limit check, so it also precedes the truncated
        // marker. For example, [a, b, c] with limit 2 gives "a, b, ...". With limit 0 the output
        // is only "...".
        if (++count > 1) {
            buffer.append(separator)
        }
        if (limit >= 0 && count > limit) {
            break
        }
        buffer.appendElement(element, transform)
    }
    if (limit >= 0 && count > limit) {
        buffer.append(truncated)
    }
    buffer.append(postfix)
    return buffer
}



public fun Array<Double>.maxOrNullBoxed(): Double? {
    return maxOrNull()
}
