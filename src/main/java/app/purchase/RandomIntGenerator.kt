package app.purchase

import java.util.Random

abstract class RandomIntGenerator : ValueProvider() {
    abstract fun getRandom(): Random

    /**
     * Covers the full Int range, negatives included. Subclasses supply the Random source.
     */
    override fun getValue(): Int {
        return getRandom().nextInt()
    }
}
