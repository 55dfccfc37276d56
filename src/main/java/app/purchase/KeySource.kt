/*
 * Gives no key: getEncodedKey always throws SIException instead of returning, so every caller must
 * be ready for that exception.
 */
package app.purchase

import dralalio.launcher.util.SIException

/**
 * Stand-in for the licence key source, which is not in the tree: without the key every licence
 * check is refused.
 */
object KeySource {
    fun getEncodedKey(): CharSequence = throw SIException("No licence key in this build.")
}
