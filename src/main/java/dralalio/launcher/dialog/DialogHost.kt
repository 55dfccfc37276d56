package dralalio.launcher.dialog

import android.app.Activity
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.pn7M0zeVJed
import dralalio.launcher.core.AppComponent
import kotlinx.coroutines.CoroutineScope

/**
 * The container that dialogs are created in. Dialogs add their root view to contentView and remove
 * it on dismiss.
 */
interface DialogHost : pn7M0zeVJed, CoroutineScope {

    val launcher: AppComponent
    val presenter: BaseDialog<out NavigationItem>

    val activity: Activity
    val inputMethodManager: InputMethodManager
    val animationHelper: NavigationSection
    val contentView: ViewGroup

    fun setPresenter(presenter: BaseDialog<out NavigationItem>)
}
