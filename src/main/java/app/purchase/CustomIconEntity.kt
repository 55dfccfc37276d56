/*
 * Holds one custom icon record, plus nested shapes for uploading its references and carrying raw
 * icon bytes.
 */
package app.purchase

import dralalio.launcher.savesystem.sql.FeedItemKey

data class CustomIconEntity(
    var infoID: FeedItemKey?,
    var flags: Int,
    var iconIPPN: String?,
    var iconResourceName: String?,
    var launcherIPPN: String?,
    var suggestionIndex: Int,
    var version: Int,
) {
    /**
     * Declared in the body, so id and iconBytes are excluded from equals, hashCode, copy and
     * toString.
     */
    var id: Int = 0

    var iconBytes: ByteArray? = null

    fun setSortOrder(order: Int) {
        suggestionIndex = order
    }

    data class Uploadable(val itemId: Int, var iconIPPN: String?, var iconResourceName: String?, var launcherIPPN: String?)
    class IconData(val data: ByteArray? = null, val size: Int = 0)
}
