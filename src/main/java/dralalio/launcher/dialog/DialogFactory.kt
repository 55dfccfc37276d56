/*
 * Navigation item whose content is a WidgetDialog that takes the item itself as its args.
 */
package dralalio.launcher.dialog

class DialogFactory : NavigationItem() {
    override fun createContent(host: DialogHost): WidgetDialog {
        return WidgetDialog(host, this)
    }
}
