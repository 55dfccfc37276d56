/*
 * Subclasses decide which Random instance each getRandom call hands back.
 */
package app.purchase

import java.util.Random

/**
 * A source of random numbers backed by the java.util.Random that getRandom returns.
 */
abstract class RandomSource {
    abstract fun getRandom(): Random
}
