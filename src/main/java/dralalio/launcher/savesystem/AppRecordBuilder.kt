/*
 * Fills App rows from launcher activities: build works out flags, version code, dates and category
 * for a new row and then calls fill, which sets the label and its normalized form and, when the
 * row has no icon yet, loads one through the session's icon loader with the icon pack, round-icon
 * setting and any custom pick, falling back to the activity's own icon. setQuiet flips one flag on
 * an existing row.
 */
package dralalio.launcher.savesystem

import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import app.purchase.AppRecord
import app.purchase.ErrorLog
import app.purchase.IconDrawableLoader
import app.purchase.TextNormalizer
import app.purchase.customIconDao
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.DrawableIconSource
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.icon.IconSource
import dralalio.launcher.util.AppInfoUtils
import dralalio.launcher.util.IndexUtils

/**
 * Builds and refreshes App table rows from launcher activities. Flags it sets: 0x80 for a system
 * app, 0x400 while the app's profile is in quiet mode.
 */
class AppRecordBuilder(private val launcher: AppComponent) {
    private val normalizer = TextNormalizer(launcher)
    private val quietState = launcher.userProfiles.newQuietModeState()

    /**
     * A new row for [info] with id [position]. A suspended app is left out (null) unless
     * [doFrozen] is set.
     */
    fun build(info: LauncherActivityInfo, position: Int, doFrozen: Boolean): AppRecord? {
        val appInfo = info.applicationInfo
        // Skipped only when doFrozen is false; AppQuery.update passes true.
        if (!doFrozen && (appInfo.flags and ApplicationInfo.FLAG_SUSPENDED) != 0) return null
        val now = System.currentTimeMillis()
        val versionCode = IndexUtils.getVersionCode(launcher.context.packageManager, appInfo.packageName)
        var flags = 0
        if (AppInfoUtils.isSystemApp(appInfo)) flags = flags or 0x80
        if (quietState.isQuiet(info.user)) flags = flags or 0x400
        // Install date comes from the activity and both other dates start at now; the category
        // exists from Android O on and is 0 before.
        val record = AppRecord(
            position, info.componentName.packageName, info.componentName.className,
            launcher.userProfiles.getSerialNumber(info.user), flags, 0, versionCode,
            info.firstInstallTime, now, now, 0, 0, 0,
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) appInfo.category.toLong() else 0L
        )
        fill(info, record, null)
        return record
    }

    /**
     * Takes [info]'s icon and label into [record]; a non-null [label] is the user's own name for
     * the app and replaces the activity's.
     */
    fun fill(info: LauncherActivityInfo, record: AppRecord, label: String?) {
        // A null label takes the activity's, so refreshing without a user name replaces any
        // earlier one.
        record.label = label ?: info.label.toString()
        record.normalizedLabel = normalizer.normalize(record.label)
        // The icon loader applies the icon pack and round icons; the plain icon is the fallback.
        if (record.icon == null || record.icon!!.isEmpty()) record.setIconBytes(launcher.sessions.let {
            it.loadActivityIcon(info, record, it.getIconPack(), customIcon(record.id), it.isUseRoundIcons())?.data
        } ?: iconBytes(info))
        record.lastUpdatedDate = System.currentTimeMillis()
    }

    /** The icon the user picked for the app while the chosen icon pack is on (CustomIcon table), or null. */
    private fun customIcon(id: Int): IconSource? {
        // Keyed by app id and the current icon pack's package, so switching packs finds another
        // pick or none.
        val pick = launcher.database.customIconDao().find(id, launcher.sessions.getIconPackPackage()) ?: return null
        // A missing pack or resource name, or a failed load, ends as null through runCatching.
        return runCatching { IconDrawableLoader(launcher.context, pick.iconIPPN!!).load(pick.iconResourceName!!) }.getOrNull()?.let(::DrawableIconSource)
    }

    /** Refreshes [record]'s quiet-mode flag (0x400) after its profile's quiet mode changed. */
    fun setQuiet(record: AppRecord, quiet: Boolean) {
        // Example: flags 0x480 with quiet false become 0x080; with quiet true they stay 0x480.
        record.flags = if (quiet) record.flags or 0x400 else record.flags and 0x400.inv()
        record.lastUpdatedDate = System.currentTimeMillis()
    }

    private fun iconBytes(info: LauncherActivityInfo): ByteArray = try {
        // Any failure gives an empty array, never null, which App's NOT NULL icon column accepts;
        // the exception is logged.
        IconLoader.drawableToBitmap(info.getIcon(0))?.let { IconLoader.bitmapToPng(it) } ?: ByteArray(0)
    } catch (e: Exception) {
        ErrorLog.logThrowable(e)
        ByteArray(0)
    }
}
