/*
 * A snapshot of the database, taken while the object is built, that SaveStore reads its slots
 * from. The constructor blocks the calling thread while the App, pinned Shortcut and Widget rows
 * are read on the IO dispatcher. After that, the accessors only return those fixed lists, so rows
 * written later are not seen here.
 */
package dralalio.launcher.core

import app.purchase.appDao
import app.purchase.shortcutDao
import app.purchase.AppSummary
import app.purchase.IconEntry
import app.purchase.RecordRef
import dralalio.launcher.savesystem.sql.DataBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The app list as read from the database; SaveStore loads its slots from it. The rows are read
 * once, at construction, on a background thread (Room refuses the main thread).
 */
class AppListEvent(val database: DataBase) {
    private val apps: List<AppSummary>
    private val shortcuts: List<RecordRef>
    private val widgetRows: List<IconEntry>

    init {
        // runBlocking holds the caller until all three reads are done, so the fields below are set
        // before construction returns.
        val rows = runBlocking(Dispatchers.IO) {
            Triple(
                database.appDao().getEvents().filterNotNull(),
                database.shortcutDao().getPinnedShortcuts(),
                database.widgetDao().getAll().toList()
            )
        }
        apps = rows.first
        shortcuts = rows.second
        widgetRows = rows.third
    }

    /** The highest App row id (each row's id is its slot). */
    fun getMaxPosition(): Int = apps.maxOfOrNull { it.id } ?: 0

    /** The App table's rows, one per slot. */
    fun slotEntries(): List<AppSummary> = apps

    /** The Shortcut table's pinned rows. */
    fun records(): List<RecordRef> = shortcuts

    /** The Widget table's rows. */
    fun widgets(): List<IconEntry> = widgetRows
}
