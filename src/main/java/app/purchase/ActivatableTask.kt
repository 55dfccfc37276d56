package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherPanelLayout

/**
 * Defines a means of determining when an activity should be showed and hidden.
 */
abstract class ActivatableTask protected constructor(
    context: AppComponent,
    prefs: ScreenType,
    requestCodes: Array<Int>,
    parent: Screen?
) : Screen(context, prefs, requestCodes, parent) {
    /** Called when the activation state for a screen occurs. */
    protected open fun activate() {
        // Preferences are reloaded before isEnabled is read below.
        loadPreferences()

        if (isEnabled()) {
            refreshItems()
        }
    }

    /** Reloads the settings the activation depends on. */
    protected open fun loadPreferences() {}

    /** True while this screen is the one shown. */
    protected val isShown: Boolean get() = adapter.areScreensEqual(this)

    /** True while the user drags the scrollbar. */
    protected val isBusy: Boolean get() = appComponent.scrollbar.isBusy()

    /** Called when the layout for the current display has changed. The current instance then re-checks its state. */
    override fun onLayoutChanged(layout: LauncherPanelLayout) {
        super.onLayoutChanged(layout)
        // Runs after the superclass handling so the state check sees the new layout.
        refreshState()
    }

    /** Re-check the current screen and activates it as needed. */
    fun refreshState() = if (isShown || (isEnabled() && !isBusy)) {
        // Reached only when shown, or when enabled and not busy; otherwise refreshState does
        // nothing.
        if (shouldActivate()) {
            activate()
        } else Unit
    } else Unit

    /** Returns `true` if a screen should become active. */
    abstract fun shouldActivate(): Boolean

    /** When not shown, calls [shouldActivate] before the superclass handling. */
    override fun onPause() {
        // The result is discarded; the check runs only while hidden, before the superclass pause
        // handling.
        if (!isShown) shouldActivate()
        return super.onPause()
    }

    /** Called when the current page has changed. */
    fun onPageChanged(position: Int) = refreshState()

    /** Called when any items have been updated. */
    fun onItemsChanged(added: List<ItemInfo>, removed: List<ItemInfo>, changed: List<ItemInfo>) = refreshState()
}
