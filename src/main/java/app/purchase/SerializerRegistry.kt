/*
 * Declares hooks for registering serializers and for finding polymorphic encoders by value and
 * decoders by serial name, both null when nothing matches. The private constructor means
 * subclasses can only be declared inside the class body.
 */
package app.purchase

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.SerializersModuleCollector
import kotlin.reflect.KClass

abstract class SerializerRegistry private constructor() {
    abstract fun registerSerializers(builder: SerializersModuleCollector)
    abstract fun <T : Any>
            findPolymorphicEncoder(klass: KClass<in T>, value: T): SerializationStrategy<T>?

    abstract fun <T : Any>
            findPolymorphicDecoder(klass: KClass<in T>, serialName: String?):
            DeserializationStrategy<out T>?
}
