package app.purchase

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * The private constructor allows subclasses only inside this class body.
 */
abstract class SerializerRegistry private constructor() {
    abstract fun registerSerializers(builder: SerializerCollector)
    abstract fun <T : Any>
            findPolymorphicEncoder(klass: ClassRef<in T>, value: T): SerializationStrategy<T>?

    abstract fun <T : Any>
            /**
             * serialName may be null, so implementations must handle a missing name.
             */
            findPolymorphicDecoder(klass: ClassRef<in T>, serialName: String?):
            DeserializationStrategy<out T>?
}
