/*
 * Stores chars in an array that grows on demand; every char of the initial array counts as already
 * stored, so appends land after them.
 */
package app.purchase

public class CharArrayBuffer(
  initialArray: CharArray
) : GrowableBuffer<CharArray>() {

  private var data: CharArray = initialArray

  private var size = data.size

  init {
    ensureCapacity(10)
  }

  public override fun ensureCapacity(minimumCapacity: Int) {
    if (data.size < minimumCapacity) {
      // Grows to at least double, e.g. length 6 with minimum 7 gives 12.
      data = data.copyOf(maxOf(minimumCapacity, data.size * 2))
    }
  }

  public override fun length(): Int {
    return size
  }

  override fun toArray(): CharArray {
    return data.copyOf(length())
  }

  public fun append(value: Char) {
    ensureCapacity()
    data[length()] = value
    size = length() + 1
  }

}
