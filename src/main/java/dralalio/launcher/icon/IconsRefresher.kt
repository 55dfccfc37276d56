/*
 * Invalidates the icon cache and then starts the app manager's sync, in that order, so that the
 * sync finds the stored rows outdated.
 */
package dralalio.launcher.icon

import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.AppIconCache

/**
 * Marks every stored app icon as stale (CheckAppsChangedTask rebuilds rows older than the icon
 * cache version) and starts that sync, e.g. after the icon pack changed.
 */
class IconsRefresher(component: AppComponent, val type: RefreshType) {
    enum class RefreshType { APP_ICONS, APP_ICONS_WITHOUT_LAUNCHER_ICON }

    init {
        AppIconCache.invalidate(component)
        component.appManager.startSync()
    }
}
