package dralalio.launcher.dialog

import android.content.Context
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherPanelLayout
import dralalio.launcher.util.WindowInsetsInfo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseDialog<DM: NavigationItem>(val host: DialogHost, args: DM): LauncherPanelLayout.LayoutListener, CoroutineScope {

    /**
     * Runs on the main thread and is cancelled in dismiss, so a dialog's coroutines end with it.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    val args: DM = args
    val launcher: AppComponent = host.launcher
    val context: Context = launcher.context

    init {
        launcher.panel.addListener(this, false)
    }

    override fun onLayoutChanged(panel: LauncherPanelLayout) {
        // optional
    }

    abstract fun onDismissed()

    /** Called by DialogManager once this dialog is created and set as the host's presenter. */
    open fun onStart() {}

    /** Called from dismiss: a dialog lets go of its views and listeners here. */
    open fun onCleanup() {}

    /** The window insets changed. */
    open fun onInsetsChanged(insets: WindowInsetsInfo) {}

    /**
     * Overrides must call super, or the scope and panel listener stay active.
     */
    open fun dismiss() {
        onCleanup()
        coroutineContext.cancel()
        launcher.panel.removeListener(this)
    }

    /**
     * Dismissal goes through navigation, keyed by this dialog's args.
     */
    fun close() {
        launcher.navigation.dismiss(args, false)
    }
}

/** The component's panel sizes and dialog manager under the names the dialogs use. */
internal val AppComponent.panel get() = panelLayout
internal val AppComponent.navigation get() = dialogManager
