/*
 * Helpers shared by the at-a-glance and widget tests: idle drains the main looper, views and texts
 * walk a view tree, and layOut gives a view a fixed size.
 */
package app.purchase

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Shared by the at-a-glance and widget tests. */
object GlanceTests {
    /** Runs the main looper while work on Dispatchers.IO (real threads) posts back to it. */
    fun idle() = repeat(15) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(60) }

    /**
     * Returns only leaf views, in child order; ViewGroups themselves are never included.
     */
    fun views(view: View): List<View> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /**
     * Non-TextViews and TextViews with null text are skipped.
     */
    fun texts(view: View): List<String> = views(view).mapNotNull { (it as? TextView)?.text?.toString() }

    fun layOut(view: View) {
        // Exactly 1000 by 2000 pixels, then laid out at the origin, so the children have sizes and
        // positions to read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 2000)
    }
}
