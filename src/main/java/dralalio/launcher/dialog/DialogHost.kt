/*
 * Declares what a dialog needs from its container: the launcher component, the activity, the input
 * method manager, the navigation section and the view to attach to. It also gives get and set
 * access to the current presenter dialog, and lifecycle and coroutine scope.
 */
package dralalio.launcher.dialog

import android.app.Activity
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.CoroutineScope

interface DialogHost : LifecycleOwner, CoroutineScope {

    val launcher: AppComponent
    fun getPresenter(): BaseDialog<out NavigationItem>?

    val activity: Activity
    fun getInputMethodManager(): InputMethodManager
    val section: NavigationSection
    val contentView: ViewGroup

    fun setPresenter(presenter: BaseDialog<out NavigationItem>?)
}
