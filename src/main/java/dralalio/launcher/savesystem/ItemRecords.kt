/*
 * Builds in-memory Shortcut rows from system shortcuts, Sesame shortcuts and legacy shortcut
 * intents, all through one helper that fills the defaults, and sets or clears the pinned bit;
 * nothing here writes to the database.
 */
package dralalio.launcher.savesystem

import android.content.Intent
import android.graphics.Bitmap
import android.os.Process
import app.purchase.LaunchableItemInfo
import app.purchase.RecordRef
import app.purchase.TextNormalizer
import dralalio.launcher.core.LauncherHost
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.util.AppEntry
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/**
 * Rows of the Shortcut table: type 0 for system (launcher) shortcuts, type 1 for shortcuts that
 * start a stored intent (legacy and Sesame ones). Flag 2 marks a pinned row; id 0 lets the
 * database assign one.
 */
object ItemRecords {
    /**
     * Arguments follow the Shortcut columns in order; label also fills original_label and icon
     * original_icon, and nulls become "" for the NOT NULL package, shortcut id and launch-intent
     * columns. Categories start empty and the counters at 0.
     */
    private fun record(
        normalizer: TextNormalizer, packageName: String?, className: String?, serial: Long,
        shortcutId: String?, intent: Intent?, label: String, icon: ByteArray?, type: Int, timeStamp: Long,
    ) = RecordRef(
        0, packageName.orEmpty(), className, serial, shortcutId.orEmpty(), intent?.toUri(0).orEmpty(), "", label, label,
        normalizer.normalize(label), 0, icon, 0, icon, 0, timeStamp, type, 0, 0, 0, null, null, 0
    )

    /** A system shortcut (its class name is the shortcut id); one the system has pinned stays pinned. */
    fun create(host: LauncherHost, normalizer: TextNormalizer, item: LaunchableItemInfo, pinned: Boolean): RecordRef =
        record(normalizer, item.packageName, item.component.className, item.userId.toLong(),
            item.className, null, item.title?.toString().orEmpty(), null, 0, item.installTime).also {
            it.longLabel = item.subtitle?.toString()
            // A managed item counts as pinned even when pinned is false.
            save(it, pinned || item.isManaged)
        }

    /** A Sesame shortcut opened through [action]. */
    fun createShortcut(
        host: LauncherHost, normalizer: TextNormalizer, shortcut: SesameShortcut, app: AppEntry?, action: ShortcutAction,
    ): RecordRef = record(normalizer, shortcut.packageName ?: app?.packageName(), app?.className(),
        host.userProfiles.getSerialNumber(app?.user ?: Process.myUserHandle()), shortcut.id, action.intent,
        shortcut.plainLabel.orEmpty(), null, 1, System.currentTimeMillis())

    /** A shortcut from a legacy create-shortcut result or INSTALL_SHORTCUT broadcast. */
    fun createFromIntent(host: LauncherHost, normalizer: TextNormalizer, data: Intent): RecordRef {
        // Without EXTRA_SHORTCUT_INTENT the row gets an empty package and launch intent.
        val target = data.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)
        // The icon bitmap is stored as PNG bytes; no icon extra leaves icon null.
        val icon = data.getParcelableExtra<Bitmap>(Intent.EXTRA_SHORTCUT_ICON)?.let { IconLoader.bitmapToPng(it) }
        // The package comes from the target's component, else its package field.
        return record(normalizer, target?.component?.packageName ?: target?.`package`, target?.component?.className,
            host.userProfiles.currentSerial, null, target, data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME).orEmpty(), icon, 1,
            System.currentTimeMillis())
    }

    /** Marks the row pinned or not. */
    fun save(record: RecordRef, pinned: Boolean) {
        // Touches bit 2 only; other flags are kept.
        record.flags = if (pinned) record.flags or 2 else record.flags and 2.inv()
    }
}
