/*
 * Opens a details dialog for a shortcut, pinned to a point on screen. showAtView finds the centre
 * of the view and passes a new AnchoredDialog to the dialog manager. Building the dialog snapshots
 * the current screen state from the back handler and resets the scrollbar. The host later calls
 * createContent to build a DetailsDialog around it.
 */
package app.purchase

import android.graphics.Point
import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.NavigationItem

internal class AnchoredDialog(appComponent: AppComponent, item: ShortcutVisuals, anchor: Point) : NavigationItem() {
    private val appComponent: AppComponent = appComponent
    val item:        ShortcutVisuals   = item
    val anchor:      Point   = anchor
    @JvmName("itemOf") fun getItem(): ShortcutVisuals = item
    @JvmName("anchorOf") fun getAnchor(): Point = anchor
    val settings:    ScreenType = appComponent.backHandler.getScreenState()

    init {
        appComponent.scrollbar.reset()
    }

    override fun createContent(mgr: DialogHost): DetailsDialog {
        return DetailsDialog(mgr, this)
    }

    companion object {
        fun showAtView(appComponent: AppComponent, view: View, item: ShortcutVisuals) {
            // A BaseEntity whose id is 5 gets no dialog.
            if (item is BaseEntity && item.getItemId() == 5) return

            // Anchor the dialog at the centre of the view on screen
            val anchor = IntArray(2)
            view.getLocationOnScreen(anchor)
            // A view at (100, 40) sized 50 by 31 anchors at (125, 55), with the halves truncated.
            anchor[0] += (view.getWidth() / 2f).toInt()
            anchor[1] += (view.getHeight() / 2f).toInt()
            appComponent.dialogManager.show(
                AnchoredDialog(
                    appComponent,
                item,
                    Point(anchor[0], anchor[1])
                )
            )
        }
    }
}
