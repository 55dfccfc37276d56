/*
 * A stateless function that binds a view by handing it to the holder's binder.
 */
package app.purchase

import android.view.View
import app.purchase.BinderAdapter.Holder

public object ViewBinderAction : (View, Holder)
-> Unit {

    override fun invoke(
        view: View,
        holder: Holder
    ): Unit = holder.binder.bind(view)
}
