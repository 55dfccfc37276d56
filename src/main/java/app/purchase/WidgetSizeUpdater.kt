/*
 * Runnable that gives a widget host view one dp size as both its minimum and maximum.
 */
package app.purchase

import android.appwidget.AppWidgetHostView

internal class WidgetSizeUpdater(
    private val view: AppWidgetHostView,
    private val width: Int,
    private val height: Int,
) : Runnable {
    override fun run() {
        view.updateAppWidgetSize(null, width, height, width, height)
    }
}
