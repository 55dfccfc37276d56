/*
 * A row's hook for rebinding only the part a payload names.
 */
package dralalio.launcher.notification

import app.purchase.ItemAdapter

/** A row showing a notification; payload 3 (its time text changed) rebinds only that part. */
interface NotificationTile {
    fun onPayload(holder: ItemAdapter.TileViewHolder)
}
