package app.purchase

import ninja.sesame.lib.bridge.v1.ShortcutAction

object PermissionUtils {
    /** True when [code] is one of [codes]. */
    fun containsCode(codes: Array<Int>, code: Int): Boolean = code in codes

    /** The action a Sesame shortcut opens with. */
    fun firstAction(actions: List<ShortcutAction>): ShortcutAction = actions.first()
}
