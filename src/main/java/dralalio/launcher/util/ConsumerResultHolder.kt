/*
 * Gives CallbackRegistry a separate type name without adding behaviour.
 */
package dralalio.launcher.util

class ConsumerResultHolder<T> : CallbackRegistry<T>()
