package dralalio.launcher.scrollbar

import android.content.SharedPreferences
import app.purchase.ScreenNavigator
import dralalio.launcher.core.AppComponent

/** The fast scrollbar's state for a list of itemCount rows. */
class ScrollbarController(val host: AppComponent, val itemCount: Int) {
    constructor(host: AppComponent, navigator: ScreenNavigator, preferences: SharedPreferences) : this(host, 0)

    var hideInHome = false
    var isVisible = false
    private var busy = false

    /** True while the user drags the scrollbar handle. */
    fun isBusy() = busy

    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    fun hide() {
        busy = false
        isVisible = false
    }
}
