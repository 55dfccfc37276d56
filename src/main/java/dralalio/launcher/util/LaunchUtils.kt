/*
 * Screen-bounds helper for launches, plus top-level forwards to MiscUtils for task flags, dates,
 * addresses, logging and widget checks.
 */
package dralalio.launcher.util

import android.content.Intent
import android.graphics.Rect
import android.view.View

/** The view's bounds in screen coordinates, as an intent's source bounds. */
fun getBoundsOnScreen(view: View): Rect {
    // A view at screen position (100, 200) that is 50 by 40 px gives Rect(100, 200, 150, 240).
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
}

/** Flags for an activity started from the launcher: a new task. */
fun Intent.applyLaunchFlags(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** Task flags for a launch from home (see MiscUtils.applyTaskFlags). */
fun Intent.applyTaskFlags(): Intent = MiscUtils.applyTaskFlags(this)

fun java.util.Calendar.clearTimeOfDay() = MiscUtils.clearTimeOfDay(this)

fun toJulianDay(calendar: java.util.Calendar): Int = MiscUtils.toJulianDay(calendar)

fun android.location.Address.describeAddress(): String? = MiscUtils.describeAddress(this)

fun logThrowable(e: Throwable) = MiscUtils.logThrowable(e)

fun supportsReconfigure(info: android.appwidget.AppWidgetProviderInfo) = MiscUtils.supportsReconfigure(info)
