/*
 * Each Holder carries a Binder, a one-method interface, so a lambda can fill a row's view.
 */
package app.purchase

import android.view.View

/** Rows whose views are bound by the binder that each holder carries. */
object BinderAdapter {
    class Holder(val binder: Binder)

    fun interface Binder {
        fun bind(view: View)
    }
}
