/*
 * Finds a view by id in the supplied root on first access and caches it; a null lookup isn't
 * cached, so it repeats.
 */
package dralalio.launcher.util

import android.view.View
import app.purchase.ResultSupplier

class ViewByIdLazy<V : View>(
    private val viewSource: ResultSupplier<out View>,
    private val viewId: Int
) : Lazy<V> {
    private var view: V? = null
    override val value
        get() = view ?: viewSource.result.findViewById<V>(viewId).apply { view = this }
    override fun isInitialized() = view != null
}
