/*
 * Base for dialogs that inflate their own layout when constructed and take the child with id
 * `dialog` as their content. Starting the item calls onShow, and dismissing it calls onDismiss
 * before the base dismissal runs.
 */
package dralalio.launcher.dialog

import android.view.View
import androidx.annotation.LayoutRes
import dralalio.launcher.R

/**
 * A dialog whose layout is added to the host's content view; its content sits in the view with
 * id `dialog`. [onShow] runs once it is shown, [onDismiss] when it goes.
 */
abstract class DialogBase<A : NavigationItem>(host: DialogHost, args: A, @LayoutRes private val layoutResId: Int) :
    LauncherItem<A>(host, args) {

    val rootView: View = createRootView()
    val contentContainer: View = rootView.findViewById(R.id.dialog)

    override fun getLayoutResId() = layoutResId

    open fun onShow() {}
    open fun onDismiss() {}

    override fun onStart() = onShow()
    override fun onDismissed() {}

    /**
     * Subclass teardown in onDismiss runs before the base class's own dismissal.
     */
    override fun dismiss() {
        onDismiss()
        super.dismiss()
    }
}
