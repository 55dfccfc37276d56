/*
 * Builds an AppItem whose view type is the given index and whose category defaults to the entity's
 * own.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory

open class LauncherScrollPanel(
    component: AppComponent,
    index: Int,
    entity: BaseEntity,
    category: ItemCategory = entity.category
) : AppItem(component, entity, category = category, viewType = index)
