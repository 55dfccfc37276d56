package app.purchase

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/** A RandomSource implementation, which uses [ThreadLocalRandom.current]  */
class ThreadLocalRandomSource : RandomSource() {
    /**
     * Each thread gets its own instance; don't pass it to another thread.
     */
    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
