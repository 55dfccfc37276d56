/*
 * Shows a drawable resource in the badge view of a bound tile. It wraps the drawable in an
 * IconDrawable that is themed once and reused across binds until the dark-mode setting changes.
 */
package app.purchase

import dralalio.launcher.core.AppComponent

class ImageDrawableItem(appComponent: AppComponent,
                        type: WidgetType,
                        itemId: Int,
                        private val drawableRes: Int,
                        handler: BaseEntity
) : ImageItem(appComponent, 25, type, itemId, handler) {

    private var cachedDrawable: IconDrawable? = null
    private var cachedFlag: Boolean = false

    override fun bind(viewHolder: ItemAdapter.TileViewHolder) {
        super.bind(viewHolder)

        val imageView = (viewHolder as BadgedTile).badgeView

        // A change in dark mode since the last bind drops the cached drawable, so the steps below
        // rebuild and re-theme it. The flag starts false, so a first bind in dark mode also clears
        // the already empty cache.
        if (cachedFlag != component().appearance().isDarkMode()) {
            cachedFlag = component().appearance().isDarkMode()
            cachedDrawable = null
        }

        var drawable = cachedDrawable

        if (drawable == null) {
            drawable = IconDrawable(imageView.context.getDrawable(drawableRes))
            drawable.applyTheme(imageView.context)
            cachedDrawable = drawable
        }

        imageView.setImageDrawable(drawable)
    }
}
