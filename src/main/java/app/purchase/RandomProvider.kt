/*
 * Gives each calling thread its own java.util.Random, created on that thread's first getRandom
 * call, so threads never share a generator.
 */
package app.purchase

import java.util.Random

// Gives each thread its own Random instance
class RandomThreadLocal internal constructor() : ThreadLocal<Random>() {

    override fun initialValue(): Random {
        return java.util.Random()
    }

}

class RandomProvider : RandomSource() {
    private val randomHolder = RandomThreadLocal()

    override fun getRandom(): Random {
        return randomHolder.get()
    }

}
