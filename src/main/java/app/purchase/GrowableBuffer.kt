/*
 * Declares a growable array buffer: length counts the held elements, ensureCapacity makes room for
 * more, and toArray copies them out.
 */
package app.purchase

/**
 * A buffer over an array that grows as elements are appended; toArray copies out the elements
 * held so far.
 */
abstract class GrowableBuffer<A> {
    abstract fun length(): Int

    /**
     * With no argument, makes room for one more element.
     */
    abstract fun ensureCapacity(minimumCapacity: Int = length() + 1)

    abstract fun toArray(): A
}
