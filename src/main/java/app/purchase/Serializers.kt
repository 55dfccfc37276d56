/*
 * Holds one shared empty KSerializer array, reachable from Java as Serializers.EMPTY.
 */
@file:JvmName("Serializers")

package app.purchase

import kotlinx.serialization.KSerializer

@JvmField
val EMPTY = emptyArray<KSerializer<*>>()
