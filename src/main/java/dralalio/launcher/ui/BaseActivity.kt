/*
 * Each activity is its own main-thread coroutine scope. onDestroy cancels that scope after
 * super.onDestroy, which ends every coroutine launched from the activity.
 */
package dralalio.launcher.ui

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** Base of the launcher's activities: an AppCompat activity whose coroutines end with it. */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
