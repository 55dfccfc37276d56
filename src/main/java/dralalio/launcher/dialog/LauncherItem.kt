package dralalio.launcher.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A dialog drawn from a layout into the host's content view (the sheets and the fill-screen
 * dialog).
 */
abstract class LauncherItem<DM : NavigationItem>(host: DialogHost, args: DM) : BaseDialog<DM>(host, args) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(host.activity)

    abstract fun getLayoutResId(): Int

    open fun getSheetContainer(): ViewGroup = host.contentView

    /** Inflates [getLayoutResId] and adds it to [getSheetContainer]. */
    protected fun createSheetContent(): View =
        layoutInflater.inflate(getLayoutResId(), getSheetContainer(), false).also { getSheetContainer().addView(it) }

    protected fun createRootView(): View = createSheetContent()

    /** A cancel by the user: closes only a cancelable dialog. */
    fun cancel() {
        launcher.dialogManager.dismiss(args, true)
    }

    /** Called when the shown dialog goes away. */
    open fun onSheetShown() {}

    override fun dismiss() {
        onSheetShown()
        super.dismiss()
    }
}
