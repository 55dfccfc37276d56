/*
 * Base for navigation entries that build a dialog from a DialogHost and override cancel, reset and
 * full-screen defaults.
 */
package dralalio.launcher.dialog

abstract class NavigationItem {
    abstract fun createContent(context: DialogHost): BaseDialog<out NavigationItem>
    open val isCancelable: Boolean
        get() = true

    var section: NavigationSection? = null

    open fun onReset() {

    }

    open val isFullScreen: Boolean
        get() = false
}
