/*
 * Supplies Room with this database's schema and plumbing. The open-helper delegate built in
 * createOpenHelper creates, drops, opens and validates ten tables; the invalidation tracker
 * watches the same ten, and each DAO getter builds its DAO once. A fresh file gets createAllTables
 * and then onCreate; an older one runs its migrations between onPreMigrate and onPostMigrate and
 * must pass onValidateSchema; every open ends in onOpen. A table change has to be made alike in
 * createAllTables, onValidateSchema, the migrations and the identity hash, which appears three
 * times below.
 */
package dralalio.launcher.savesystem.sql;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.purchase.ItemRecordDao;
import app.purchase.ItemRecordDaoImpl;
import app.purchase.PurchaseDao;
import app.purchase.PurchaseDaoImpl;
import app.purchase.WidgetDao;
import app.purchase.WidgetDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of DataBase, written in the style of the generated code (no annotation
 * processor runs in this build). Version 47: a fresh install creates the tables below; an older
 * file is brought up by DatabaseProvider's migrations, after which every table is checked against
 * the same schema.
 */
public final class DataBase_Impl extends DataBase {
  /**
   * volatile lets the unlocked read in widgetDao see a fully built DAO once it is non-null; the
   * two fields below work the same way.
   */
  private volatile WidgetDao _widgetDao;

  private volatile ItemRecordDao _itemRecordDao;

  private volatile PurchaseDao _purchaseDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 47 is the version Room compares with the file's user_version to choose between creating,
    // migrating or neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(47) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Feed's key spans id, type and item_index, so one id may appear under several types and
        // at several indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `item_index` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`, `item_index`))");
        // App's id has no AUTOINCREMENT; AppQuery.update chooses it as getLastId() plus one for a
        // new activity.
        db.execSQL("CREATE TABLE IF NOT EXISTS `App` (`id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB NOT NULL, `icon_color` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, `install_date` INTEGER NOT NULL, `added_to_db_date` INTEGER NOT NULL, `last_updated_date` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `categories` INTEGER NOT NULL, `store_cat` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `rank` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The unique index allows one row per activity and profile, on the same three columns
        // AppQuery.update looks rows up by.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `app_entity_pcu_index` ON `App` (`package_name`, `class_name`, `user`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Widget` (`id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `widget_id` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `alignment` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Shortcut's id is AUTOINCREMENT, so SQLite never hands out an id used before, even after
        // deletes. Six columns are nullable, and onValidateSchema must say the same.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Shortcut` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)");
        // Oc is keyed by date alone, so two rows with one date value cannot both exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Oc` (`date` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Post` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `img_url` TEXT, `content` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Deleting a Post removes its VoteOption rows and changing its id carries over to post;
        // with foreign keys on, an option for a missing Post is refused.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VoteOption` (`id` INTEGER NOT NULL, `post` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`post`) REFERENCES `Post`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexes post so the child lookups that each Post delete or id change makes need no full
        // scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_VoteOption_post` ON `VoteOption` (`post`)");
        // Keyed by the TEXT purchase_token; jwt is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Purchase` (`purchase_token` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `jwt` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
        // Keyed by item, item type, the launcher's icon pack and a suggestion index, so each icon
        // pack holds its own picks for one item; AppRecordBuilder.customIcon looks one up by app
        // id and current pack.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CustomIcon` (`item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon_icon_pack_package_name` TEXT NOT NULL, `icon_resource_name` TEXT, `icon` BLOB, `icon_color` INTEGER NOT NULL, `launcher_icon_pack_package_name` TEXT NOT NULL, `suggestion_index` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`item_id`, `item_type`, `launcher_icon_pack_package_name`, `suggestion_index`))");
        // Two plain indexes for lookups by item or by launcher icon pack without the rest of the
        // key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CustomIcon_item_id_item_type` ON `CustomIcon` (`item_id`, `item_type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_CustomIcon_launcher_icon_pack_package_name` ON `CustomIcon` (`launcher_icon_pack_package_name`)");
        // feed_type is AUTOINCREMENT, and the unique index below allows each uuid once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ContextualProfile` (`feed_type` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `flags` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, `last_trigger_time` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ContextualProfile_uuid` ON `ContextualProfile` (`uuid`)");
        // RoomMasterTable's table stores the identity hash; the row written next must hold the
        // same hash as RoomOpenHelper's arguments below, or Room refuses to open the file.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // INSERT OR REPLACE leaves exactly one row in room_master_table even if it already had
        // one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d58600bc90626496e59ee3e6b615d04')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Room calls this on a destructive migration, then createAllTables; all ten tables go, and
        // the callbacks' onDestructiveMigration runs on the emptied file.
        db.execSQL("DROP TABLE IF EXISTS `Feed`");
        db.execSQL("DROP TABLE IF EXISTS `App`");
        db.execSQL("DROP TABLE IF EXISTS `Widget`");
        db.execSQL("DROP TABLE IF EXISTS `Shortcut`");
        db.execSQL("DROP TABLE IF EXISTS `Oc`");
        db.execSQL("DROP TABLE IF EXISTS `Post`");
        db.execSQL("DROP TABLE IF EXISTS `VoteOption`");
        db.execSQL("DROP TABLE IF EXISTS `Purchase`");
        db.execSQL("DROP TABLE IF EXISTS `CustomIcon`");
        db.execSQL("DROP TABLE IF EXISTS `ContextualProfile`");
        // mCallbacks holds the callbacks added through Room's builder and may be null, hence the
        // check; the same holds in onCreate and onOpen.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs only for a fresh file, after createAllTables, so callbacks find every table in
        // place.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        // VoteOption's foreign key to Post cascades only while foreign keys are on.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Change tracking for the ten tables is set up on each open, before any callback's onOpen
        // runs.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops Room's FTS sync triggers before migrations run; none of these tables is FTS, so
        // there are normally none.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing runs after migrations here; the schema check is onValidateSchema's.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each table is described in memory as this code expects it and compared with
        // TableInfo.read from the file; the first mismatch returns false with both descriptions,
        // which Room reports when it refuses the database.
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(5);
        // The fourth argument is the 1-based position in the primary key, 0 outside it: here id is
        // 1, type 2 and item_index 3, the CREATE statement's order.
        _columnsFeed.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("item_index", new TableInfo.Column("item_index", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets must also match: a file where Feed gained an index or a foreign key fails as
        // well.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeed = new TableInfo("Feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        // TableInfo.read builds the same kind of description from SQLite's table_info, index and
        // foreign-key listings.
        final TableInfo _existingFeed = TableInfo.read(db, "Feed");
        // A difference in any column's type, nullability or key position, or in the index or
        // foreign-key sets, fails here; a Feed with item_type made nullable would stop at this
        // check.
        if (!_infoFeed.equals(_existingFeed)) {
          // The message names the table twice, then gives the expected and found descriptions,
          // which is what shows up in Room's exception.
          return new RoomOpenHelper.ValidationResult(false, "Feed(Feed).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        // 17 columns, all NOT NULL and with key position 0 except id, as in App's CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsApp = new HashMap<String, TableInfo.Column>(17);
        _columnsApp.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("class_name", new TableInfo.Column("class_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("icon", new TableInfo.Column("icon", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("install_date", new TableInfo.Column("install_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("added_to_db_date", new TableInfo.Column("added_to_db_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("last_updated_date", new TableInfo.Column("last_updated_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("categories", new TableInfo.Column("categories", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("store_cat", new TableInfo.Column("store_cat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApp.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApp = new HashSet<TableInfo.Index>(1);
        // The unique flag and column order must match app_entity_pcu_index exactly; a migrated
        // file without this index fails even if every column matches.
        _indicesApp.add(new TableInfo.Index("app_entity_pcu_index", true, Arrays.asList("package_name", "class_name", "user"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoApp = new TableInfo("App", _columnsApp, _foreignKeysApp, _indicesApp);
        final TableInfo _existingApp = TableInfo.read(db, "App");
        if (!_infoApp.equals(_existingApp)) {
          return new RoomOpenHelper.ValidationResult(false, "App(App).\n"
                  + " Expected:\n" + _infoApp + "\n"
                  + " Found:\n" + _existingApp);
        }
        // Widget has only its id key, with no indexes or foreign keys.
        final HashMap<String, TableInfo.Column> _columnsWidget = new HashMap<String, TableInfo.Column>(12);
        _columnsWidget.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("class_name", new TableInfo.Column("class_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("widget_id", new TableInfo.Column("widget_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("alignment", new TableInfo.Column("alignment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWidget.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWidget = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWidget = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWidget = new TableInfo("Widget", _columnsWidget, _foreignKeysWidget, _indicesWidget);
        final TableInfo _existingWidget = TableInfo.read(db, "Widget");
        if (!_infoWidget.equals(_existingWidget)) {
          return new RoomOpenHelper.ValidationResult(false, "Widget(Widget).\n"
                  + " Expected:\n" + _infoWidget + "\n"
                  + " Found:\n" + _existingWidget);
        }
        // class_name, original_label, icon, original_icon, icon_res and long_label are the six
        // columns with notNull false, matching the nullable columns of Shortcut's CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsShortcut = new HashMap<String, TableInfo.Column>(23);
        // AUTOINCREMENT is not part of TableInfo.Column, so for id only type, nullability and key
        // position are compared.
        _columnsShortcut.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("class_name", new TableInfo.Column("class_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("user", new TableInfo.Column("user", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("shortcut_id", new TableInfo.Column("shortcut_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("launch_intents", new TableInfo.Column("launch_intents", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("categories", new TableInfo.Column("categories", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // original_label is nullable; ShortcutRefUpdater.rename fills it from label on the first
        // rename when it is null.
        _columnsShortcut.put("original_label", new TableInfo.Column("original_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("normalized_label", new TableInfo.Column("normalized_label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("icon", new TableInfo.Column("icon", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("original_icon", new TableInfo.Column("original_icon", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("original_icon_color", new TableInfo.Column("original_icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("fallback_app_id", new TableInfo.Column("fallback_app_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("usage", new TableInfo.Column("usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("icon_res", new TableInfo.Column("icon_res", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("long_label", new TableInfo.Column("long_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShortcut.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShortcut = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShortcut = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShortcut = new TableInfo("Shortcut", _columnsShortcut, _foreignKeysShortcut, _indicesShortcut);
        final TableInfo _existingShortcut = TableInfo.read(db, "Shortcut");
        if (!_infoShortcut.equals(_existingShortcut)) {
          return new RoomOpenHelper.ValidationResult(false, "Shortcut(Shortcut).\n"
                  + " Expected:\n" + _infoShortcut + "\n"
                  + " Found:\n" + _existingShortcut);
        }
        final HashMap<String, TableInfo.Column> _columnsOc = new HashMap<String, TableInfo.Column>(4);
        // date is the key, so its key position is 1 and the other three columns are 0.
        _columnsOc.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOc.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOc.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOc.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOc = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOc = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOc = new TableInfo("Oc", _columnsOc, _foreignKeysOc, _indicesOc);
        final TableInfo _existingOc = TableInfo.read(db, "Oc");
        if (!_infoOc.equals(_existingOc)) {
          return new RoomOpenHelper.ValidationResult(false, "Oc(Oc).\n"
                  + " Expected:\n" + _infoOc + "\n"
                  + " Found:\n" + _existingOc);
        }
        // Post has two nullable columns, img_url and content; its id is the parent key VoteOption
        // points to.
        final HashMap<String, TableInfo.Column> _columnsPost = new HashMap<String, TableInfo.Column>(7);
        _columnsPost.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPost = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPost = new TableInfo("Post", _columnsPost, _foreignKeysPost, _indicesPost);
        final TableInfo _existingPost = TableInfo.read(db, "Post");
        if (!_infoPost.equals(_existingPost)) {
          return new RoomOpenHelper.ValidationResult(false, "Post(Post).\n"
                  + " Expected:\n" + _infoPost + "\n"
                  + " Found:\n" + _existingPost);
        }
        final HashMap<String, TableInfo.Column> _columnsVoteOption = new HashMap<String, TableInfo.Column>(3);
        _columnsVoteOption.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // post has no key position; its link to Post is checked through the foreign-key set below.
        _columnsVoteOption.put("post", new TableInfo.Column("post", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoteOption.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoteOption = new HashSet<TableInfo.ForeignKey>(1);
        // The foreign key must match in parent table, both CASCADE actions and the post-to-id
        // pairing; a file whose key lacks ON UPDATE CASCADE fails here.
        _foreignKeysVoteOption.add(new TableInfo.ForeignKey("Post", "CASCADE", "CASCADE", Arrays.asList("post"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesVoteOption = new HashSet<TableInfo.Index>(1);
        // The post index must exist and be non-unique, since many options share one Post.
        _indicesVoteOption.add(new TableInfo.Index("index_VoteOption_post", false, Arrays.asList("post"), Arrays.asList("ASC")));
        final TableInfo _infoVoteOption = new TableInfo("VoteOption", _columnsVoteOption, _foreignKeysVoteOption, _indicesVoteOption);
        final TableInfo _existingVoteOption = TableInfo.read(db, "VoteOption");
        if (!_infoVoteOption.equals(_existingVoteOption)) {
          return new RoomOpenHelper.ValidationResult(false, "VoteOption(VoteOption).\n"
                  + " Expected:\n" + _infoVoteOption + "\n"
                  + " Found:\n" + _existingVoteOption);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchase = new HashMap<String, TableInfo.Column>(6);
        _columnsPurchase.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("order_id", new TableInfo.Column("order_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("jwt", new TableInfo.Column("jwt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchase.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchase = new TableInfo("Purchase", _columnsPurchase, _foreignKeysPurchase, _indicesPurchase);
        final TableInfo _existingPurchase = TableInfo.read(db, "Purchase");
        if (!_infoPurchase.equals(_existingPurchase)) {
          return new RoomOpenHelper.ValidationResult(false, "Purchase(Purchase).\n"
                  + " Expected:\n" + _infoPurchase + "\n"
                  + " Found:\n" + _existingPurchase);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomIcon = new HashMap<String, TableInfo.Column>(10);
        // Key positions 1 to 4 run item_id, item_type, launcher_icon_pack_package_name,
        // suggestion_index, the CREATE statement's PRIMARY KEY order.
        _columnsCustomIcon.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("item_type", new TableInfo.Column("item_type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("icon_icon_pack_package_name", new TableInfo.Column("icon_icon_pack_package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("icon_resource_name", new TableInfo.Column("icon_resource_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("icon", new TableInfo.Column("icon", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("icon_color", new TableInfo.Column("icon_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A key column that is TEXT and NOT NULL, so every pick names a launcher icon pack.
        _columnsCustomIcon.put("launcher_icon_pack_package_name", new TableInfo.Column("launcher_icon_pack_package_name", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("suggestion_index", new TableInfo.Column("suggestion_index", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomIcon.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomIcon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomIcon = new HashSet<TableInfo.Index>(2);
        // Both indexes are non-unique and must carry exactly these column lists.
        _indicesCustomIcon.add(new TableInfo.Index("index_CustomIcon_item_id_item_type", false, Arrays.asList("item_id", "item_type"), Arrays.asList("ASC", "ASC")));
        _indicesCustomIcon.add(new TableInfo.Index("index_CustomIcon_launcher_icon_pack_package_name", false, Arrays.asList("launcher_icon_pack_package_name"), Arrays.asList("ASC")));
        final TableInfo _infoCustomIcon = new TableInfo("CustomIcon", _columnsCustomIcon, _foreignKeysCustomIcon, _indicesCustomIcon);
        final TableInfo _existingCustomIcon = TableInfo.read(db, "CustomIcon");
        if (!_infoCustomIcon.equals(_existingCustomIcon)) {
          return new RoomOpenHelper.ValidationResult(false, "CustomIcon(CustomIcon).\n"
                  + " Expected:\n" + _infoCustomIcon + "\n"
                  + " Found:\n" + _existingCustomIcon);
        }
        final HashMap<String, TableInfo.Column> _columnsContextualProfile = new HashMap<String, TableInfo.Column>(5);
        // feed_type is the key; its AUTOINCREMENT is not compared, just as with Shortcut.id.
        _columnsContextualProfile.put("feed_type", new TableInfo.Column("feed_type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("creation_time", new TableInfo.Column("creation_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContextualProfile.put("last_trigger_time", new TableInfo.Column("last_trigger_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContextualProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContextualProfile = new HashSet<TableInfo.Index>(1);
        // The uuid index is unique; a file where it was created non-unique fails validation.
        _indicesContextualProfile.add(new TableInfo.Index("index_ContextualProfile_uuid", true, Arrays.asList("uuid"), Arrays.asList("ASC")));
        final TableInfo _infoContextualProfile = new TableInfo("ContextualProfile", _columnsContextualProfile, _foreignKeysContextualProfile, _indicesContextualProfile);
        final TableInfo _existingContextualProfile = TableInfo.read(db, "ContextualProfile");
        if (!_infoContextualProfile.equals(_existingContextualProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "ContextualProfile(ContextualProfile).\n"
                  + " Expected:\n" + _infoContextualProfile + "\n"
                  + " Found:\n" + _existingContextualProfile);
        }
        // All ten tables matched; Room goes on with the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7d58600bc90626496e59ee3e6b615d04", "7d58600bc90626496e59ee3e6b615d04");
    // The file name comes from the configuration, and the callback is the RoomOpenHelper built
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory set on Room's builder makes the real helper, so the SQLite implementation can be
    // swapped there.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views here, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these ten names can be observed; InvalidationTracker rejects observers for any other
    // table name.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Feed","App","Widget","Shortcut","Oc","Post","VoteOption","Purchase","CustomIcon","ContextualProfile");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    // getWritableDatabase opens the file first if it is not open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction for all deletes: an exception skips setTransactionSuccessful, so
      // endTransaction rolls every table back.
      super.beginTransaction();
      // Foreign-key checks wait until commit, so deleting Post before VoteOption cannot fail
      // partway.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // The ten tables are emptied, not dropped, so the schema and the identity row stay.
      _db.execSQL("DELETE FROM `Feed`");
      _db.execSQL("DELETE FROM `App`");
      _db.execSQL("DELETE FROM `Widget`");
      _db.execSQL("DELETE FROM `Shortcut`");
      _db.execSQL("DELETE FROM `Oc`");
      _db.execSQL("DELETE FROM `Post`");
      _db.execSQL("DELETE FROM `VoteOption`");
      _db.execSQL("DELETE FROM `Purchase`");
      _db.execSQL("DELETE FROM `CustomIcon`");
      _db.execSQL("DELETE FROM `ContextualProfile`");
      // Reached only when every delete succeeded; it marks the transaction to be committed by
      // endTransaction.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back; the checkpoint and VACUUM below run either way, on the same
      // connection.
      super.endTransaction();
      // A full WAL checkpoint copies the emptied pages into the main file, and the result cursor
      // is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when a caller's outer transaction is
      // still open after endTransaction closed the nested one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No DAO uses a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Every DAO is still listed, each with an empty list.
    _typeConvertersMap.put(WidgetDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ItemRecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PurchaseDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs, so Room makes no spec instances.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations, so every upgrade step must come from migrations given to the
    // builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public WidgetDao widgetDao() {
    // Double-checked: the unlocked read returns a built DAO, and the second check under the lock
    // stops two threads that both saw null from building two.
    if (_widgetDao != null) {
      return _widgetDao;
    } else {
      // All three getters lock on this database, so one DAO's first build briefly blocks the
      // others' first builds.
      synchronized(this) {
        if(_widgetDao == null) {
          _widgetDao = new WidgetDaoImpl(this);
        }
        return _widgetDao;
      }
    }
  }

  @Override
  public ItemRecordDao usageDao() {
    // Same pattern; usageDao hands out the ItemRecordDao kept in _itemRecordDao.
    if (_itemRecordDao != null) {
      return _itemRecordDao;
    } else {
      synchronized(this) {
        if(_itemRecordDao == null) {
          _itemRecordDao = new ItemRecordDaoImpl(this);
        }
        return _itemRecordDao;
      }
    }
  }

  @Override
  public PurchaseDao purchaseDao() {
    // Same pattern for the PurchaseDao, built once per database object.
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDaoImpl(this);
        }
        return _purchaseDao;
      }
    }
  }
}
