/*
 * Builds the app's Room database and registers the hand-written SQL steps that move an existing
 * database file between schema versions. Each step is a FunctionMigration holding a start version,
 * an end version and a lambda of raw SQL, and Room calls that lambda with the open database when
 * it needs the step. The steps share nothing except the context captured by buildDatabase, which
 * the 42→43 step uses to read the current user's serial number. Steps that restructure data create
 * the new table, copy rows across, and only then drop the old table.
 */
package app.purchase

import android.content.Context
import android.os.Process
import android.os.UserManager
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.sql.DataBase

/**
 * Holds no state of its own, so each buildDatabase call builds a new database object.
 */
object DatabaseProvider {

    /**
     * Wraps a lambda as a migration step from version start to end; migrate only forwards the database
     * to the action.
     */
    class FunctionMigration(start: Int, end: Int, private val action: (SupportSQLiteDatabase) -> Unit) : ScheduledTask(start, end) {
        override fun migrate(db: SupportSQLiteDatabase) {
            action.invoke(db)
        }
    }

    /**
     * Room chains consecutive steps by their start and end versions, so opening a version-41 file
     * runs 41→42, then 42→43, and so on up to the declared version; if no path exists and no
     * fallback is set, Room throws when the database is opened.
     */
    fun buildDatabase(context: Context): DataBase {
        return Room.databaseBuilder(context, DataBase::class.java, "DataBase"
        ).addMigrations(
                FunctionMigration(40, 41) {
                    it.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id")
                },
                FunctionMigration(41, 42) {
                    // The DEFAULT 0 gives every existing row a rank, which SQLite needs before it
                    // can add a NOT NULL column.
                    it.execSQL("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
                },
                FunctionMigration(42, 43) {
                    // Existing rows are stamped with the serial number of the profile running the
                    // migration, and that number is written into the DDL as a literal default.
                    val serialNumber = (context.getSystemService(Context.USER_SERVICE) as UserManager).getSerialNumberForUser(Process.myUserHandle())
                    it.execSQL("ALTER TABLE ShortcutEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
                    it.execSQL("ALTER TABLE WidgetEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
                    it.execSQL("ALTER TABLE AppEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
                    it.execSQL("ALTER TABLE NSCEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $serialNumber")
                    // The unique index is swapped for one that includes user, so the same package
                    // and class can be stored once per profile.
                    it.execSQL("DROP INDEX index_AppEntity_package_name_class_name")
                    it.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON `AppEntity` (package_name, class_name, user)")
                },
                FunctionMigration(43, 44) {
                    // New tables are created first so the INSERT ... SELECT statements below can
                    // read from the old *Entity tables before those tables are dropped.
                    it.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL,'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")
                    it.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")
                    it.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    it.execSQL("CREATE TABLE IF NOT EXISTS Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, 'user' INTEGER NOT NULL, 'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'icon_res' TEXT, 'long_label' TEXT, 'rank' INTEGER NOT NULL, 'disabled_message' TEXT, 'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                    it.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY('date'))")

                    // Columns are renamed in the copy: FeedEntity.feed_type becomes id, feed_index
                    // becomes item_index, the old id and type become item_id and item_type, and
                    // every row gets type 0.
                    it.execSQL("INSERT INTO Feed (id, type, item_index, item_id, item_type) SELECT feed_type, 0, feed_index, id, type FROM FeedEntity")
                    // The old app columns map positionally: icon_color_vibrant becomes icon_color,
                    // usage_rank becomes usage, app_type becomes categories, modified_icon becomes
                    // icon, and corrected_label becomes normalized_label. store_cat starts at 0.
                    it.execSQL("INSERT INTO App (id, package_name, class_name, user, flags, icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage ,rank, store_cat, categories,icon,label,normalized_label) SELECT id, package_name, class_name, user, flags, icon_color_vibrant, version_code, install_date, added_to_db_date, last_updated_date, usage_rank, rank, 0, app_type, modified_icon, label, corrected_label FROM AppEntity")
                    // Every copied Oc row gets item_type 0 and flags 1. Because date is the
                    // primary key, two OcEntity rows with the same date would make this insert
                    // fail.
                    it.execSQL("INSERT INTO Oc (date, item_id, item_type, flags) SELECT date, id, 0, 1 FROM OcEntity")

                    // This runs after the copy so it sees the new Feed rows. If a row with id 7
                    // already has the same type and item_index, the primary key makes the update
                    // fail.
                    it.execSQL("UPDATE Feed SET id = 7 WHERE id = 24")

                    // Only AppEntity, FeedEntity and OcEntity rows are carried over before these
                    // drops.
                    it.execSQL("DROP TABLE AppEntity")
                    it.execSQL("DROP TABLE FeedEntity")
                    it.execSQL("DROP TABLE WidgetEntity")
                    it.execSQL("DROP TABLE NSCEntity")
                    it.execSQL("DROP TABLE ShortcutEntity")
                    it.execSQL("DROP TABLE OcEntity")

                    // The index is created after the copy. The rows come from AppEntity, which
                    // already had a unique (package_name, class_name, user) index, so they satisfy
                    // this one.
                    it.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
                },
                FunctionMigration(44, 45) {
                    it.execSQL("CREATE TABLE IF NOT EXISTS Post ('id' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'type' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, 'img_url' TEXT, 'content' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('id'))")
                    // Deleting or re-keying a Post cascades to its VoteOption rows, and the index
                    // on post below keeps those cascade lookups from scanning the whole table.
                    it.execSQL("CREATE TABLE IF NOT EXISTS VoteOption ('id' INTEGER NOT NULL, 'post' INTEGER NOT NULL, 'data' TEXT NOT NULL, PRIMARY KEY('id'), FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)")
                    it.execSQL("CREATE  INDEX index_VoteOption_post ON VoteOption ('post')")
                    // Purchases are keyed by purchase_token, so inserting the same token twice
                    // conflicts.
                    it.execSQL("CREATE TABLE IF NOT EXISTS Purchase ('purchase_token' TEXT NOT NULL,'sku' TEXT NOT NULL, 'purchase_time' INTEGER NOT NULL, 'order_id' TEXT NOT NULL, 'jwt' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('purchase_token'))")
                    // SQLite's ALTER TABLE cannot turn the id key into AUTOINCREMENT or remove
                    // columns, so Shortcut is rebuilt as a new table.
                    it.execSQL("CREATE TABLE IF NOT EXISTS ShortcutNew (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)")
                    // custom_icon, custom_icon_color, disabled_message and disabled_reason are not
                    // copied. original_label and original_icon start as NULL, and
                    // original_icon_color starts as 0.
                    it.execSQL("INSERT INTO ShortcutNew (id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, original_label, normalized_label, flags, icon, icon_color, original_icon, original_icon_color, time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank) SELECT id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, NULL,           normalized_label, flags, icon, icon_color, NULL,          0,                   time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank FROM Shortcut")
                    // The old table must be dropped before the rename, because otherwise the name
                    // Shortcut would still be taken.
                    it.execSQL("DROP TABLE Shortcut")
                    it.execSQL("ALTER TABLE ShortcutNew RENAME TO Shortcut")
                },
                FunctionMigration(45, 46) {
                    // Order matters here. Mapping 1→0 first and then 2→1 turns 1 into 0 and 2 into
                    // 1. Running the statements the other way round would turn 2 into 1 and then
                    // into 0.
                    it.execSQL("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
                    it.execSQL("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
                },
                FunctionMigration(46, 47) {
                    // A row is identified by item, launcher icon pack and suggestion_index, so one
                    // item can hold several suggestions per pack.
                    it.execSQL("""
                        CREATE TABLE IF NOT EXISTS CustomIcon (
                            'item_id' INTEGER NOT NULL,
                            'item_type' INTEGER NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'icon_icon_pack_package_name' TEXT NOT NULL,
                            'icon_resource_name' TEXT,
                            'icon' BLOB,
                            'icon_color' INTEGER NOT NULL,
                            'launcher_icon_pack_package_name' TEXT NOT NULL,
                            'suggestion_index' INTEGER NOT NULL,
                            'version' INTEGER NOT NULL,
                            PRIMARY KEY ('item_id', 'item_type', 'launcher_icon_pack_package_name', 'suggestion_index')
                        )
                        """)
                    // These two indexes serve lookups by item alone and by pack alone, which the
                    // four-column primary key does not cover on its own.
                    it.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_item_id_item_type ON CustomIcon ('item_id', 'item_type')")
                    it.execSQL("CREATE INDEX IF NOT EXISTS index_CustomIcon_launcher_icon_pack_package_name ON CustomIcon ('launcher_icon_pack_package_name')")
                    // feed_type is the autoincrementing key here, so each new profile gets a fresh
                    // feed_type value.
                    it.execSQL("""
                        CREATE TABLE IF NOT EXISTS ContextualProfile (
                            'feed_type' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                            'uuid' TEXT NOT NULL,
                            'flags' INTEGER NOT NULL,
                            'creation_time' INTEGER NOT NULL,
                            'last_trigger_time' INTEGER NOT NULL
                        )
                        """)
                    // Each uuid can appear only once, so inserting a profile with an existing uuid
                    // fails.
                    it.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_ContextualProfile_uuid ON ContextualProfile (uuid)")
                },
                FunctionMigration(48, 47) {
                    // Start 48 and end 47 make this a downgrade step: when a version-48 file is
                    // opened at version 47, the Notification table is dropped.
                    it.execSQL("DROP TABLE Notification")
                }
        ).build()
    }
}
