/*
 * Base activity that ties each screen to the app-wide component, holds the dialog it currently
 * presents and decides where back presses go.
 */
package dralalio.launcher.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.NavigationItem
import dralalio.launcher.util.LazyUtils

abstract class LauncherBaseActivity : BaseActivity(), DialogHost {

    private lateinit var component: AppComponent
    private val inputMethodManagerLazy = LazyUtils.lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private var dialog: BaseDialog<out NavigationItem>? = null

    override val activity: Activity get() = this
    open fun interceptBackPress() = false
    override val launcher get() = component

    fun setComponent(component: AppComponent) {
        this.component = component
    }

    override fun getPresenter(): BaseDialog<out NavigationItem>? {
        return dialog
    }

    override fun getInputMethodManager(): InputMethodManager {
        return inputMethodManagerLazy.value
    }

    override fun setPresenter(dialog: BaseDialog<out NavigationItem>?) {
        this.dialog = dialog
    }

    /**
     * A back press goes first to the dialog manager, then to the interceptBackPress hook, and only
     * if neither consumes it does the default run; since this method is final, subclasses change
     * it only through the hook.
     */
    final override fun onBackPressed() {
        if (launcher.dialogManager.onBackPressed()) return
        if (interceptBackPress()) return
        super.onBackPressed()
    }

    override fun onCreate(saveInstanceState: Bundle?) {
        // This comes before super.onCreate and the registrations below, because launcher reads the
        // lateinit component and would throw if read first.
        setComponent(LauncherApplication[this])
        super.onCreate(saveInstanceState)
        launcher.dialogManager.register(this)
        launcher.eventBus.registerActivity(this)
    }
}
