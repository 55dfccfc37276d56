package app.purchase

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.TaggedEncoder

@OptIn(InternalSerializationApi::class)
abstract class TaggedStringEncoder(private val defaultTag: String = "") :
  TaggedEncoder<String>() {
  /**
   * Each element name is passed to store() under the current tag before being returned as the new
   * tag.
   */
  final override fun SerialDescriptor.getTag(index: Int): String {
    val t = elementName(this, index)
    storeValue(t)
    return t
  }

  // Hands the value to store() under the current tag, or the default tag if there is none.
  protected fun storeValue(value: String): String {
    val t = currentTagOrNull
    // When no tag is current, defaultTag is used instead.
    store(if (t == null) defaultTag else t, value)
    return value
  }

  protected open fun elementName(descriptor: SerialDescriptor, index: Int): String =
    descriptor.getElementName(index)

  protected abstract fun store(tag: String, value: String): String
}
