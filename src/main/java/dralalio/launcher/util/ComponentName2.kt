/*
 * Pairs a package with a class name and converts the pair to the platform's ComponentName for
 * launching or lookups.
 */
package dralalio.launcher.util

import android.content.ComponentName

/** A package and class pair that names an app's activity (or, for shortcuts, its owner). */
data class ComponentName2(val packageName: String, val className: String) {
    val name: String get() = className

    fun toComponentName(): ComponentName = ComponentName(packageName, className)
}
