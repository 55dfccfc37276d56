/*
 * Renames a launcher item's stored record as soon as an instance is constructed: the init block
 * runs getFix on the IO dispatcher, then flushes the returned ChangeTracker back on the
 * AppComponent's coroutine context. getFix picks a path by the item's type: app entries are filled
 * again through AppRecordBuilder and re-inserted, and shortcut entries are renamed and updated.
 * Each successful write is recorded in the tracker. The companion's getLabel reads the current
 * label for the same two item types.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.AppRecordBuilder
import dralalio.launcher.savesystem.ShortcutRefUpdater
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ItemInfoRenamer(
    private val context: AppComponent,
    private val entity: ItemInfo,
    private val tag: String?,
) {

    init {
        context.launch {
            // Database work stays off the calling thread, and flush runs only after getFix has
            // returned, so it sees every change recorded there.
            val tracker = withContext(Dispatchers.IO) {
                getFix()
            }
            tracker.flush()
        }
    }

    fun getFix(): ChangeTracker {
        val tracker = ChangeTracker(context)

        when (entity) {
            is ItemOp -> {
                val dao = context.database.appDao()
                val builder = AppRecordBuilder(context)

                // Nothing is written when either the stored app record or the save system's info
                // is missing, and the tracker is then returned empty.
                val appInfo = dao.getById(entity.getRow().id)
                if (appInfo != null) {
                    val launcherInfo = context.saveSystem.getInfo(entity.componentKey)
                    if (launcherInfo != null) {
                        builder.fill(launcherInfo, appInfo, tag)
                        // A failed insert is logged and swallowed, so no AddChange is recorded for
                        // it.
                        try {
                            dao.insert(appInfo)
                            tracker.addChange(ChangeTracker.AddChange(entity, appInfo), true)
                        } catch (e: Exception) {
                            ErrorLog.log(e)
                        }
                    }
                }
            }
            is CallShortcutInfo -> {
                val dao = context.database.shortcutDao()
                try {
                    val shortcutRef = dao.findById(entity.getRow().id)
                    if (shortcutRef != null) {
                        ShortcutRefUpdater.rename(shortcutRef,
                            TextNormalizer(context), tag)
                        dao.update(shortcutRef)
                        tracker.addChange(ChangeTracker.UpdateChange(entity, shortcutRef), true)
                    }
                } catch (e: Exception) {
                    ErrorLog.log(e)
                }
            }
            else -> throw SwitchCaseException(entity.toString())
        }
        return tracker
    }

    companion object {
        fun getLabel(
            appComponent: AppComponent,
            visuals: ItemInfo,
        ): String {
            return when (visuals) {
                is ItemOp -> {
                    checkNotNull(appComponent.saveSystem.getInfo(visuals.componentKey)?.label?.toString()) {
                        "App label null"
                    }
                }
                is CallShortcutInfo -> {
                    val ref = checkNotNull(
                        appComponent.database.shortcutDao().findById(visuals.getRow().id)) {
                        "Shortcut entity null"
                    }
                    // Falls back to the title when the shortcut has no label, while a missing
                    // shortcut row throws IllegalStateException through checkNotNull.
                    ref.label ?: ref.title
                }
                else -> throw SwitchCaseException(visuals.toString())
            }
        }
    }
}
