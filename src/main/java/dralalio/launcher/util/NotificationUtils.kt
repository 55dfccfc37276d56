package dralalio.launcher.util

import android.content.Context
import android.service.notification.StatusBarNotification
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes

/** The app that posted [notification] (its package; no activity class). */
fun ComponentName2(notification: StatusBarNotification) = ComponentName2(notification.packageName, "")

fun dimensionOf(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)

/** The colour that the theme gives [attr]. */
fun resolveColorAttribute(context: Context, @AttrRes attr: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    return value.data
}
