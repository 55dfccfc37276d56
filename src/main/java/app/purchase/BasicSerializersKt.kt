package app.purchase

import kotlinx.serialization.KSerializer

/**
 * The receiver only selects this overload and is never read, so each call returns the same
 * serializer object.
 */
public fun ObjectHolder.intSerializer(): KSerializer<Int> = IntSerializer

public fun ObjectHolder2.charSerializer(): KSerializer<Char> = CharSerializer

public fun SharedHolder.booleanSerializer(): KSerializer<Boolean> = BooleanSerializer

public fun SharedInstanceHolder.stringSerializer(): KSerializer<String> = StringSerializer

/**
 * Lists go through ArrayListSerializer and maps through HashMapSerializer, with the given element,
 * key and value serializers.
 */
public fun <T> listSerializer(elementSerializer: KSerializer<T>): KSerializer<List<T>> = ArrayListSerializer(elementSerializer)

public fun <K, V> mapSerializer(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>
): KSerializer<Map<K, V>> = HashMapSerializer(keySerializer, valueSerializer)

public fun Singleton.doubleSerializer(): KSerializer<Double> = DoubleSerializer

public fun ShortTypeHolder.shortSerializer(): KSerializer<Short> = ShortSerializer

public fun FloatTypeHolder.floatSerializer(): KSerializer<Float> = FloatSerializer

public fun LongTypeHolder.longSerializer(): KSerializer<Long> = LongSerializer

public fun ByteTypeHolder.byteSerializer(): KSerializer<Byte> = ByteSerializer

public fun Unit.unitSerializer(): KSerializer<Unit> = UnitSerializer

/**
 * Array serializers take no receiver and are called as plain functions.
 */
public fun charArraySerializer(): KSerializer<CharArray> = CharArraySerializer

public fun intArraySerializer(): KSerializer<IntArray> = IntArraySerializer

public fun floatArraySerializer(): KSerializer<FloatArray> = FloatArraySerializer

public fun longArraySerializer(): KSerializer<LongArray> = LongArraySerializer

public fun byteArraySerializer(): KSerializer<ByteArray> = ByteArraySerializer

public fun doubleArraySerializer(): KSerializer<DoubleArray> = DoubleArraySerializer

public fun booleanArraySerializer(): KSerializer<BooleanArray> = BooleanArraySerializer

public fun shortArraySerializer(): KSerializer<ShortArray> = ShortArraySerializer

// wraps the serializer only when its descriptor does not already accept null
public fun <T> nullableSerializer(serializer: KSerializer<T>): KSerializer<T> =
    if (!serializer.descriptor.isNullable) NullableSerializer(serializer) else serializer
