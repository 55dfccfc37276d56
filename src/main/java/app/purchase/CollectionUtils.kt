/*
 * Static helpers for Java callers that shuffle into a fresh list, wrap one element, or widen
 * arrays to Object arrays.
 */
package app.purchase

import java.util.Arrays
import java.util.Collections

internal object CollectionUtils {
    @JvmStatic
    fun <T> shuffledCopy(iterable: Iterable<T>): List<T> {
        val result = iterable.toMutableList()
        Collections.shuffle(result)
        return result
    }

    @JvmStatic
    fun <T> singletonListOf(singleElement: T): List<T> = Collections.singletonList(singleElement)

    @JvmStatic
    fun <T> toObjectArray(a: Array<T>, fitsSignatureAlready: Boolean): Array<out Any?> =
        if (fitsSignatureAlready && a.javaClass == Array<Any>::class.java) a
        else Arrays.copyOf(a, a.size, Array<Any?>::class.java)
}
