/*
 * Exercises the app's database as built by DatabaseProvider.buildDatabase. Each test opens it
 * lazily through onIo, drives one DAO on a worker thread and checks what comes back. The last two
 * tests first write a database file by hand with SQLiteDatabase, stamped version 40 or version 48.
 * They then open it through the provider and check the schema, the data and the version it ends
 * at. db and io are shared by every onIo call in a test, and close() releases both afterwards.
 */
package app.purchase

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.savesystem.sql.FeedItemKey
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/**
 * Opens the database the way the program does (DatabaseProvider.buildDatabase) and uses its DAOs.
 * Room refuses queries on the main thread, so the work runs on another thread, as the callers'
 * Dispatchers.IO does.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseProviderTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A single worker thread, so DAO blocks run one after another in the order they are submitted.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Stays null until the first onIo. A test that needs the file reopened closes it and sets this
     * back to null.
     */
    private var db: DataBase? = null

    private fun <T> onIo(block: (DataBase) -> T): T {
        // Building happens on the test thread on first use; only the block itself runs on io.
        val database = db ?: DatabaseProvider.buildDatabase(context).also { db = it }
        // get() blocks until the block finishes. An assertion failing inside the block comes back
        // wrapped in an ExecutionException, so the test still fails.
        return io.submit<T> { block(database) }.get()
    }

    @After
    fun close() {
        // db is still null here if the test never called onIo.
        db?.close()
        io.shutdown()
    }

    @Test
    fun widgetDaoInsertsUpdatesAndFindsRows() {
        val rows = onIo {
            val dao = it.widgetDao()
            // id 0 goes in as NULL, so SQLite picks the id.
            dao.insert(IconEntry(0, "com.example.clock", "com.example.clock.Widget", 0, 1234L, 7, "Clock", "clock", 100, 80, 0, 0))
            // The timestamp 1234 is the only handle on the new row, because its id was chosen by
            // SQLite.
            val id = dao.getIdByTimeStamp(1234L)!!
            dao.updateHeight(id, 120)
            dao.updateAlignment(id, 1)
            assertArrayEquals(intArrayOf(id), dao.getIdsByPackageAndUser("com.example.clock", 0))
            // An unknown timestamp yields null rather than throwing.
            assertNull(dao.getIdByTimeStamp(99L))
            dao.getAll()
        }
        assertEquals(1, rows.size)
        // A non-zero id shows that the 0 passed in was not stored as is.
        assertNotEquals(0, rows[0].id)
        assertEquals(7, rows[0].widgetId)
        assertEquals(120, rows[0].height)
        assertEquals(1, rows[0].alignment)
        // deleteAll empties the table; the count is read in the same block.
        assertEquals(0, onIo { it.widgetDao().deleteAll(); it.widgetDao().getAll().size })
    }

    @Test
    fun usageDaoKeepsLaunchRecordsAndClearsTheirItems() {
        val between = onIo {
            val dao = it.usageDao()
            dao.insert(SourceRange(100L, FeedItemKey(3, 0), 1L))
            dao.insert(SourceRange(200L, FeedItemKey(4, 2), 1L))
            dao.insert(SourceRange(300L, FeedItemKey(3, 0), 1L))
            // The earliest start of the three records is 100.
            assertEquals(100L, dao.getMinDate())
            // Records of item 3 stay but point at item 0 afterwards.
            dao.clearItems(listOf(FeedItemKey(3, 0)))
            // The range includes both ends: starts 100 and 200 come back, 300 does not.
            dao.getItemsBetween(100L, 200L)
        }
        assertEquals(listOf(100L, 200L), between.map { it.start })
        // Rows come back in start order. The first one now points at FeedItemKey(0, 0) after
        // clearItems.
        assertEquals(listOf(FeedItemKey(0, 0), FeedItemKey(4, 2)), between.map { it.source })
        // Clearing the item leaves the other fields, such as end = 1, untouched.
        assertEquals(1L, between[0].end)
    }

    @Test
    fun purchaseDaoReplacesByTokenAndUpdatesFields() {
        val all = onIo {
            val dao = it.purchaseDao()
            dao.insertAll(listOf(Purchase("token", "pro", 10L, "order-1", null, 0)))
            // Same token: the row is replaced, not added.
            dao.insertAll(listOf(Purchase("token", "pro", 20L, "order-2", null, 0)))
            // These updates change only the jwt and flags of the row matched by the token.
            dao.updateJwtByToken("token", "jwt")
            dao.updateFlagsByToken("token", 3)
            dao.getAll()
        }
        // The single row carries the second insert's 20L and "order-2" plus the two updated
        // fields.
        assertEquals(listOf(Purchase("token", "pro", 20L, "order-2", "jwt", 3)), all)
    }

    @Test
    fun appDaoFindsRowsByKeysAndCountsOnlyPresentPackages() {
        // Every field but id, package and flags is fixed. icon, label and normalizedLabel are set
        // after construction.
        fun app(id: Int, pkg: String, flags: Int) = AppRecord(id, pkg, "$pkg.Main", 0, flags, 0, 1, 0, 0, 0, 0, 0, 0, 0)
            .apply { icon = ByteArray(1); label = pkg; normalizedLabel = pkg }
        val found = onIo {
            val dao = it.appDao()
            dao.insertAll(listOf(app(1, "com.example.mail", 0), app(2, "com.example.gone", 0x200)))
            // Sets usage 9 on row 1. The value survives the later update, because that update
            // writes back a row read after this call.
            dao.innerSetUsage(1, 9)
            // A row marked gone (0x100/0x200) does not count as installed.
            assertEquals(listOf(true, false, false), listOf("com.example.mail", "com.example.gone", "com.example.none").map { p -> dao.exists(p) })
            // The last id is 2 even though that row is marked gone.
            assertEquals(2, dao.getLastId())
            dao.deleteByIds(listOf(2))
            // After deleting id 2, only row 1 is left.
            assertEquals(listOf(1), dao.getEvents().map { e -> e!!.id })
            assertEquals(1, dao.findIdByName("com.example.mail", 0))
            // isEmpty is true only when none of the listed packages has a row.
            assertEquals(listOf(false, true), listOf("com.example.mail", "com.example.none").map { p -> dao.isEmpty(listOf(p)) })
            // update rewrites the row in place (the renames' write).
            dao.update(dao.getById(1)!!.apply { label = "Post" })
            // Looks up the row by package, class and user 0.
            dao.findByKeys("com.example.mail", "com.example.mail.Main", 0)!!
        }
        assertEquals(9, found.usage)
        assertEquals("Post", found.label)
    }

    @Test
    fun shortcutDaoGivesIdsAndKeepsPinnedRowsApart() {
        // Every shortcut gets id 0 and differs only in its shortcut id and flags. Flags 2 is what
        // puts "compose" among the pinned ones below.
        fun shortcut(id: String, flags: Int) = RecordRef(0, "com.example.mail", null, 0, id, "", "", id, null, id, flags, null, 0, null, 0, 1L, 0, 0, 0, 0, null, null, 0)
        val (pinned, dynamic) = onIo {
            val dao = it.shortcutDao()
            dao.saveShortcut(shortcut("compose", 2))
            dao.saveShortcut(shortcut("inbox", 0))
            // The row id is the one the database generated, found by package, shortcut id and
            // user.
            val id = dao.findIdByShortcutId("com.example.mail", "inbox", 0)!!
            dao.updateUsage(id, 4)
            // A null package finds nothing, even for a shortcut id that exists.
            assertNull(dao.findShortcut(null, "inbox", 0))
            dao.getPinnedShortcuts() to dao.findById(id)!!
        }
        assertEquals(listOf("compose"), pinned.map { it.shortcutId })
        // The two saves received different generated ids.
        assertNotEquals(pinned.single().id, dynamic.id)
        assertEquals(4, dynamic.usage)
    }

    @Test
    fun feedProfileDaoKeepsFeedOrderAndActiveProfiles() {
        val (keys, active) = onIo {
            val dao = it.feedProfileDao()
            // Feed 7 gets two keys whose last field is 1 and 0. Feed 8 gets one key, which is
            // deleted straight after.
            dao.insertFeedItems(listOf(ItemSlot(7, 0, FeedItemKey(5, 0), 1), ItemSlot(7, 0, FeedItemKey(3, 2), 0), ItemSlot(8, 0, FeedItemKey(1, 0), 0)))
            dao.deleteFeedItem(8, 0)
            // insertProfile returns the new row's key as a Long; the check below finds it in the
            // stored profile's feedType.
            val id = dao.insertProfile(ContextualProfile(0, "on", 1, 10L, 30L)).toInt()
            dao.insertProfile(ContextualProfile(0, "off", 0, 10L, 40L))
            assertEquals(id, dao.getProfileByUuid("on")!!.feedType)
            // Feed 7's keys come back ordered by that last field, (3, 2) before (5, 0). Feed 8
            // adds nothing.
            dao.getFeedItemKeys(7, 0) + dao.getFeedItemKeys(8, 0) to dao.getActiveProfiles().map { p -> p.uuid }
        }
        assertEquals(listOf(FeedItemKey(3, 2), FeedItemKey(5, 0)), keys)
        // Of the two profiles, only "on" comes back as active.
        assertEquals(listOf("on"), active)
    }

    @Test
    fun openingAVersion40DatabaseRunsTheMigrations() {
        // The application opened its database at start: close it and start from the old file.
        dralalio.launcher.core.LauncherApplication[context].database.close()
        // Starts from a missing file, so the hand-built schema below is the only content.
        context.deleteDatabase("DataBase")
        val file = context.getDatabasePath("DataBase")
        // The databases directory may not exist yet, and openOrCreateDatabase needs it.
        file.parentFile!!.mkdirs()
        // use closes this raw handle before the provider opens the same file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE AppEntity (id INTEGER PRIMARY KEY, package_name TEXT NOT NULL, class_name TEXT NOT NULL, flags INTEGER NOT NULL, icon_color_vibrant INTEGER NOT NULL, version_code INTEGER NOT NULL, install_date INTEGER NOT NULL, added_to_db_date INTEGER NOT NULL, last_updated_date INTEGER NOT NULL, usage_rank INTEGER NOT NULL, app_type INTEGER NOT NULL, modified_icon BLOB, label TEXT NOT NULL, corrected_label TEXT NOT NULL)")
            old.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name ON AppEntity (package_name, class_name)")
            old.execSQL("CREATE TABLE FeedEntity (id INTEGER NOT NULL, type INTEGER NOT NULL, feed_type INTEGER NOT NULL, feed_index INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE WidgetEntity (id INTEGER PRIMARY KEY)")
            old.execSQL("CREATE TABLE NSCEntity (id INTEGER PRIMARY KEY)")
            old.execSQL("CREATE TABLE ShortcutEntity (id INTEGER PRIMARY KEY, shortcut_id TEXT)")
            old.execSQL("CREATE INDEX index_NShortcutEntity_shortcut_id ON ShortcutEntity (shortcut_id)")
            old.execSQL("CREATE TABLE OcEntity (date INTEGER PRIMARY KEY, id INTEGER NOT NULL)")
            // App id 5 with usage_rank 40, the value later expected in the usage column.
            old.execSQL("INSERT INTO AppEntity VALUES (5, 'com.example.mail', 'com.example.mail.Main', 0, -1, 3, 10, 11, 12, 40, 2, X'00', 'Mail', 'mail')")
            old.execSQL("INSERT INTO FeedEntity VALUES (5, 0, 24, 0)")
            old.execSQL("INSERT INTO OcEntity VALUES (500, 5)")
            // Stamps the file's user_version as 40, so the provider's open sees version 40 and
            // migrates from there.
            old.version = 40
        }

        // The range 0..1000 covers the OcEntity row dated 500.
        val launches = onIo { it.usageDao().getItemsBetween(0L, 1000L) }
        // OcEntity rows become app launches (item_type 0) with flags 1.
        assertEquals(500L, launches.single().start)
        assertEquals(FeedItemKey(5, 0), launches.single().source)
        assertEquals(1L, launches.single().end)

        // The serial number of the current user, compared below with what the migration wrote into
        // the user column.
        val serial = (context.getSystemService(Context.USER_SERVICE) as android.os.UserManager)
            .getSerialNumberForUser(android.os.Process.myUserHandle())
        val app = onIo { database ->
            database.openHelper.readableDatabase.query("SELECT package_name, user, usage, rank, label, normalized_label FROM App WHERE id = 5").use {
                it.moveToFirst()
                listOf(it.getString(0), it.getLong(1), it.getInt(2), it.getInt(3), it.getString(4), it.getString(5))
            }
        }
        // The user column was added with the current user's serial number; usage_rank became usage.
        assertEquals(listOf<Any>("com.example.mail", serial, 40, 0, "Mail", "mail"), app)
        val feed = onIo { database ->
            database.openHelper.readableDatabase.query("SELECT id, type, item_id FROM Feed").use {
                it.moveToFirst()
                listOf(it.getInt(0), it.getInt(1), it.getInt(2))
            }
        }
        // Feed 24 was renumbered to 7.
        assertEquals(listOf(7, 0, 5), feed)
        // After the migrations the file reports version 47.
        assertEquals(47, onIo { it.openHelper.readableDatabase.version })
    }

    @Test
    fun openingAVersion48DatabaseDropsItsNotificationTable() {
        // The first open creates the file at the current version. It is then closed and db
        // cleared, so the next onIo opens it again.
        onIo { it.openHelper.writableDatabase }
        db!!.close()
        db = null
        // Adds a Notification table by hand and restamps the file as version 48.
        SQLiteDatabase.openDatabase(context.getDatabasePath("DataBase").path, null, SQLiteDatabase.OPEN_READWRITE).use { newer ->
            newer.execSQL("CREATE TABLE Notification (id INTEGER PRIMARY KEY)")
            newer.version = 48
        }

        val tables = onIo { database ->
            database.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'Notification'").use { it.count }
        }
        assertEquals(0, tables)
        // Opening the version-48 file leaves it at version 47.
        assertEquals(47, onIo { it.openHelper.readableDatabase.version })
    }
}
