/*
 * A base dialog for DialogFactory arguments whose dismissal hook does nothing.
 */
package dralalio.launcher.dialog

/** The dialog that [DialogFactory] opens; it adds no view of its own. */
class WidgetDialog(host: DialogHost, args: DialogFactory) : BaseDialog<DialogFactory>(host, args) {
    override fun onDismissed() {}
}
