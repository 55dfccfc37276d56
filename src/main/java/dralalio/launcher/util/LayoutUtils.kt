/*
 * Checks locale text direction and package presence, and reads display density: at 2.0, 16 dp is
 * 32 px.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import java.util.Locale

object LayoutUtils {
    /** Whether the current locale lays text out right to left. */
    fun isLayoutRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * Gives the same result as isLayoutRtl.
     */
    fun isRtl() = isLayoutRtl()
}

/**
 * getPackageInfo throws NameNotFoundException for a missing package, which becomes false.
 */
fun isPackageInstalled(packageManager: PackageManager, packageName: String): Boolean = try {
    packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/** Pixels per dp. */
fun getDensity(context: Context): Float = context.resources.displayMetrics.density
