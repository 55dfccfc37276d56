/*
 * Builds a ComponentName2 from a notification's package with no class. Also reads dimensions and
 * themed colours through Context helpers.
 */
package dralalio.launcher.util

import android.content.Context
import android.service.notification.StatusBarNotification
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes

/** The app that posted [notification] (its package; no activity class). */
fun ComponentName2(notification: StatusBarNotification) = ComponentName2(notification.packageName, "")

/**
 * Forwards to the getDimension2 extension.
 */
fun dimensionOf(context: Context, @DimenRes id: Int): Float = context.getDimension2(id)

/** The colour that the theme gives [attr]. */
fun resolveColorAttribute(context: Context, @AttrRes attr: Int): Int = context.getThemeAttrData(attr)
