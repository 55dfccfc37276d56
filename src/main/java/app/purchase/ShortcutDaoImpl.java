/*
 * Stores and reads rows of the SQLite table Shortcut through Room's runtime helpers, all on the
 * single RoomDatabase passed to the constructor. The constructor builds the write helpers once:
 * two insert adapters that differ only in conflict policy, a full-row update adapter keyed by id,
 * and four shared single-purpose statements. Each write method runs one of these helpers inside
 * its own transaction. Each read acquires a pooled RoomSQLiteQuery, binds arguments by position,
 * finds column indices by name and copies rows into RecordRef, ShortcutSummary, label pairs or
 * ids. The cursor is closed and the query released in a finally block. Rows are told apart by the
 * type column: lookups by shortcut_id filter on type 0, and lookups by class name filter on type
 * 1.
 */
package app.purchase;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The 23 columns appear in the same order in both INSERT lists, the UPDATE SET list, every bind
 * method and every RecordRef constructor call. Adding or moving a column means changing all of
 * these together, or values land in the wrong field.
 */
public final class ShortcutDaoImpl implements ShortcutDao {
   /**
    * Every adapter and shared statement is tied to this database, and each write method below
    * opens and ends its own transaction on it.
    */
   private final RoomDatabase database;
   /**
    * Used only by saveShortcut; INSERT OR REPLACE removes a row whose unique key collides and
    * writes the new one instead of failing.
    */
   private final EntityInsertionAdapter<RecordRef> insertAdapter;
   /**
    * Used by insert and insertAll; with OR ABORT a conflicting row makes the statement throw, so
    * the caller's transaction is never marked successful and rolls back.
    */
   private final EntityInsertionAdapter<RecordRef> insertAbortAdapter;
   /**
    * Used only by update; rewrites all 23 columns of the row whose id equals the entity's id.
    */
   private final EntityDeletionOrUpdateAdapter<RecordRef> updateAdapter;
   /**
    * Shared statements are compiled when first acquired and then reused; each caller must release
    * the statement after running it so the next caller can rebind it.
    */
   private final SharedSQLiteStatement updateUsageStatement;
   private final SharedSQLiteStatement updateNormalizedLabelStatement;
   private final SharedSQLiteStatement deleteAllStatement;
   private final SharedSQLiteStatement deleteByIdStatement;

   public ShortcutDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new EntityInsertionAdapter<RecordRef>(database) {
         @Override
         public String createQuery() {
            // nullif(?, 0) stores NULL when the bound id is 0 and the given id otherwise; the
            // remaining 22 placeholders follow the column list one for one.
            return "INSERT OR REPLACE INTO `Shortcut` (`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`icon`,`icon_color`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RecordRef entity) {
            // Parameter indices are 1-based and follow the column list, from id at 1 to rank at
            // 23.
            statement.bindLong(1, entity.getId());
            // Nullable text goes through bindNull, because binding a null string directly is
            // rejected; primitive fields need no check.
            if (entity.getPackageName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getPackageName());
            }

            if (entity.getClassName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getClassName());
            }

            // user is a long on the entity and is bound without narrowing.
            statement.bindLong(4, entity.getUser());
            if (entity.getShortcutId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getShortcutId());
            }

            // The null check reads a local copy, but the bind calls the getter again; both reads
            // must give the same value.
            String launchIntents = entity.getLaunchIntents();
            if (launchIntents == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getLaunchIntents());
            }

            if (entity.getCategories() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getCategories());
            }

            if (entity.getLabel() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getLabel());
            }

            if (entity.getOriginalLabel() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getOriginalLabel());
            }

            if (entity.getNormalizedLabel() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, entity.getNormalizedLabel());
            }

            // flags is an int widened to long; bitwise filters in the read queries test its bits 2
            // and 16.
            statement.bindLong(11, entity.getFlags());
            if (entity.getIcon() == null) {
               statement.bindNull(12);
            } else {
               // Icon data is written as a blob, so the reads use getBlob for this column and for
               // original_icon.
               statement.bindBlob(12, entity.getIcon());
            }

            int iconColor = entity.getIconColor();
            statement.bindLong(13, iconColor);
            if (entity.getOriginalIcon() == null) {
               statement.bindNull(14);
            } else {
               statement.bindBlob(14, entity.getOriginalIcon());
            }

            // Ints and longs alike go through bindLong, and SQLite stores them as INTEGER.
            statement.bindLong(15, entity.getOriginalIconColor());
            statement.bindLong(16, entity.getTimeStamp());
            statement.bindLong(17, entity.getType());
            statement.bindLong(18, entity.getFallbackAppId());
            statement.bindLong(19, entity.getAppId());
            statement.bindLong(20, entity.getUsage());
            if (entity.getIconRes() == null) {
               statement.bindNull(21);
            } else {
               statement.bindString(21, entity.getIconRes());
            }

            if (entity.getLongLabel() == null) {
               statement.bindNull(22);
            } else {
               statement.bindString(22, entity.getLongLabel());
            }

            // rank is the last placeholder; a column added to the SQL needs a matching bind after
            // this one.
            statement.bindLong(23, entity.getRank());
         }
      };
      // Second insertion adapter with the same binding but an aborting conflict policy; which
      // adapter a method uses decides whether a duplicate replaces or fails.
      this.insertAbortAdapter = new EntityInsertionAdapter<RecordRef>(database) {
         @Override
         public String createQuery() {
            // Same column list and nullif id handling as the replace adapter; only the OR ABORT
            // clause differs.
            return "INSERT OR ABORT INTO `Shortcut` (`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`icon`,`icon_color`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RecordRef entity) {
            // Binds exactly as insertAdapter does, so the two bind bodies must be kept in step
            // when columns change.
            statement.bindLong(1, entity.getId());
            if (entity.getPackageName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getPackageName());
            }

            String className = entity.getClassName();
            if (className == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getClassName());
            }

            // user is read once and bound as a long.
            long user = entity.getUser();
            statement.bindLong(4, user);
            if (entity.getShortcutId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getShortcutId());
            }

            if (entity.getLaunchIntents() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getLaunchIntents());
            }

            if (entity.getCategories() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getCategories());
            }

            if (entity.getLabel() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getLabel());
            }

            if (entity.getOriginalLabel() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getOriginalLabel());
            }

            if (entity.getNormalizedLabel() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, entity.getNormalizedLabel());
            }

            statement.bindLong(11, entity.getFlags());
            if (entity.getIcon() == null) {
               statement.bindNull(12);
            } else {
               statement.bindBlob(12, entity.getIcon());
            }

            statement.bindLong(13, entity.getIconColor());
            if (entity.getOriginalIcon() == null) {
               statement.bindNull(14);
            } else {
               statement.bindBlob(14, entity.getOriginalIcon());
            }

            statement.bindLong(15, entity.getOriginalIconColor());
            statement.bindLong(16, entity.getTimeStamp());
            // type is bound as a plain integer; reads treat 0 and 1 as the two kinds of row.
            int type = entity.getType();
            statement.bindLong(17, type);
            statement.bindLong(18, entity.getFallbackAppId());
            statement.bindLong(19, entity.getAppId());
            statement.bindLong(20, entity.getUsage());
            if (entity.getIconRes() == null) {
               statement.bindNull(21);
            } else {
               statement.bindString(21, entity.getIconRes());
            }

            if (entity.getLongLabel() == null) {
               statement.bindNull(22);
            } else {
               statement.bindString(22, entity.getLongLabel());
            }

            statement.bindLong(23, entity.getRank());
         }
      };
      // Full-row update adapter: handle binds the entity and runs the UPDATE, returning how many
      // rows changed.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecordRef>(database) {
         @Override
         public String createQuery() {
            // The SET list takes 23 values and the WHERE clause a 24th; because id is both set and
            // matched from the same getter, a row's id is never changed through this adapter.
            return "UPDATE OR ABORT `Shortcut` SET `id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`shortcut_id` = ?,`launch_intents` = ?,`categories` = ?,`label` = ?,`original_label` = ?,`normalized_label` = ?,`flags` = ?,`icon` = ?,`icon_color` = ?,`original_icon` = ?,`original_icon_color` = ?,`time_stamp` = ?,`type` = ?,`fallback_app_id` = ?,`app_id` = ?,`usage` = ?,`icon_res` = ?,`long_label` = ?,`rank` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, RecordRef entity) {
            // Bound from the same getter as the WHERE parameter, so the SET leaves id at its
            // current value.
            statement.bindLong(1, entity.getId());
            if (entity.getPackageName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getPackageName());
            }

            if (entity.getClassName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getClassName());
            }

            statement.bindLong(4, entity.getUser());
            if (entity.getShortcutId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getShortcutId());
            }

            if (entity.getLaunchIntents() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getLaunchIntents());
            }

            if (entity.getCategories() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getCategories());
            }

            if (entity.getLabel() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, entity.getLabel());
            }

            if (entity.getOriginalLabel() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, entity.getOriginalLabel());
            }

            if (entity.getNormalizedLabel() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, entity.getNormalizedLabel());
            }

            statement.bindLong(11, entity.getFlags());
            if (entity.getIcon() == null) {
               statement.bindNull(12);
            } else {
               statement.bindBlob(12, entity.getIcon());
            }

            statement.bindLong(13, entity.getIconColor());
            if (entity.getOriginalIcon() == null) {
               statement.bindNull(14);
            } else {
               statement.bindBlob(14, entity.getOriginalIcon());
            }

            statement.bindLong(15, entity.getOriginalIconColor());
            statement.bindLong(16, entity.getTimeStamp());
            statement.bindLong(17, entity.getType());
            statement.bindLong(18, entity.getFallbackAppId());
            statement.bindLong(19, entity.getAppId());
            statement.bindLong(20, entity.getUsage());
            // icon_res is text; a null value is stored as NULL rather than an empty string.
            String iconRes = entity.getIconRes();
            if (iconRes == null) {
               statement.bindNull(21);
            } else {
               statement.bindString(21, entity.getIconRes());
            }

            if (entity.getLongLabel() == null) {
               statement.bindNull(22);
            } else {
               statement.bindString(22, entity.getLongLabel());
            }

            statement.bindLong(23, entity.getRank());
            // WHERE `id` = ?
            statement.bindLong(24, entity.getId());
         }
      };
      // Usage counter update; updateUsage binds usage first and id second, following the
      // placeholder order here.
      this.updateUsageStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE Shortcut SET usage = (?) WHERE id = (?)";
         }
      };
      // Single-column update used by updateNormalizedLabel; a null label is bound as NULL.
      this.updateNormalizedLabelStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE Shortcut SET normalized_label = ? WHERE id = ?";
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // No WHERE clause, so executing it clears the whole table.
            return "DELETE FROM Shortcut";
         }
      };
      this.deleteByIdStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Used by deleteById; an id with no row deletes nothing and raises no error.
            return "DELETE FROM Shortcut WHERE id = ?";
         }
      };
   }

   @Override
   public RecordRef findShortcut(String packageName, String shortcutId, long user) {
      // Matches type 0 rows by package, shortcut_id and user; since NULL = NULL is not true in
      // SQL, a null packageName or shortcutId finds no row.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)", 3);
      if (packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      if (shortcutId == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, shortcutId);
      }

      query.bindLong(3, user);
      // Room's check, made before every blocking database call in this class except upsertAll.
      this.database.assertNotSuspendingTransaction();
      // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
      // signal.
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      RecordRef result;
      try {
         // Columns are found by name because SELECT * returns them in table order, which the code
         // does not assume; a missing column throws here before any row is read.
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int launchIntentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int originalLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int normalizedLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int iconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int originalIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int originalIconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int fallbackAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int iconResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int longLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         // Only the first row is read; the query has no ORDER BY, so if several rows match, which
         // one comes first is not fixed.
         if (cursor.moveToFirst()) {
            // Constructor arguments follow the table's column order; user and time_stamp are read
            // with getLong and the other numeric columns with getInt.
            result = new RecordRef(cursor.getInt(idIndex), cursor.getString(packageNameIndex), cursor.getString(classNameIndex), cursor.getLong(userIndex), cursor.getString(shortcutIdIndex), cursor.getString(launchIntentsIndex), cursor.getString(categoriesIndex), cursor.getString(labelIndex), cursor.getString(originalLabelIndex), cursor.getString(normalizedLabelIndex), cursor.getInt(flagsIndex), cursor.getBlob(iconIndex), cursor.getInt(iconColorIndex), cursor.getBlob(originalIconIndex), cursor.getInt(originalIconColorIndex), cursor.getLong(timeStampIndex), cursor.getInt(typeIndex), cursor.getInt(fallbackAppIdIndex), cursor.getInt(appIdIndex), cursor.getInt(usageIndex), cursor.getString(iconResIndex), cursor.getString(longLabelIndex), cursor.getInt(rankIndex));
         } else {
            // No matching row gives null, not an exception.
            result = null;
         }
      } finally {
         // The cursor is closed before the query goes back to Room's pool; the query object must
         // not be used after release.
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public void insert(RecordRef shortcut) {
      // Runs the aborting insert in its own transaction; if it throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the insert back.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.insertAbortAdapter.insert(shortcut);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public List<ShortcutSummary> getShortcutSummaries() {
      // Reads only six columns of type 0 rows, so icons, labels and intents are not loaded.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE type = 0", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<ShortcutSummary> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         // The list is presized to the row count so it does not grow while being filled.
         result = new ArrayList<>(cursor.getCount());

         // The cursor starts before the first row, so moveToNext visits each row once; an empty
         // result gives an empty list, never null.
         while (cursor.moveToNext()) {
            // ShortcutSummary takes its values in the SELECT order: id, shortcut_id, time_stamp,
            // package_name, user, flags.
            result.add(new ShortcutSummary(cursor.getInt(idIndex), cursor.getString(shortcutIdIndex), cursor.getLong(timeStampIndex), cursor.getString(packageNameIndex), cursor.getLong(userIndex), cursor.getInt(flagsIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public List<ShortcutSummary> getSummariesForPackage(String packageName, long user) {
      // Same six columns as getShortcutSummaries, narrowed to one package and user; a null
      // packageName matches no row.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE (package_name = (?) AND user = (?) AND type = 0)", 2);
      if (packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      query.bindLong(2, user);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<ShortcutSummary> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            result.add(new ShortcutSummary(cursor.getInt(idIndex), cursor.getString(shortcutIdIndex), cursor.getLong(timeStampIndex), cursor.getString(packageNameIndex), cursor.getLong(userIndex), cursor.getInt(flagsIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public Integer findIdByPackageAndTime(String packageName, long timeStamp) {
      // Has no type filter and no LIMIT, so a row of any type with this package and time stamp can
      // match, and only the first is returned.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE package_name = (?) AND time_stamp = (?)", 2);
      if (packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      query.bindLong(2, timeStamp);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      try {
         // Gives null both when no row matches and when the id column of the first row is NULL.
         return cursor.moveToFirst() && !cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : null;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public Integer findIdByComponent(String packageName, String className) {
      // IS treats NULL as equal to NULL, so a null className finds rows whose class_name is NULL.
      // ORDER BY id DESC LIMIT 1 picks the highest id: type 1 rows 4 and 9 for the same package
      // and class give 9.
      return findNewestId("SELECT id FROM Shortcut WHERE type = 1 AND package_name = (?) AND class_name IS (?) ORDER BY id DESC LIMIT 1", packageName, className);
   }

   @Override
   public Integer findIdByClassName(String className) {
      // Same as findIdByComponent without the package condition, so when several packages share a
      // class name, the highest id among all of them is returned.
      return findNewestId("SELECT id FROM Shortcut WHERE type = 1 AND class_name IS (?) ORDER BY id DESC LIMIT 1", className);
   }

   /** The id of the first row [sql] gives with [args] bound in order (a null binds NULL), or null. */
   private Integer findNewestId(String sql, String... args) {
      // The placeholder count comes from args, so sql must hold exactly args.length question
      // marks; they are bound left to right from index 1.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
      for (int i = 0; i < args.length; i++) {
         if (args[i] == null) {
            query.bindNull(i + 1);
         } else {
            query.bindString(i + 1, args[i]);
         }
      }

      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      try {
         // Both callers end their SQL with LIMIT 1, so moveToFirst either lands on the one row or
         // reports an empty result, which becomes null.
         return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : null;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public void updateNormalizedLabel(int id, String normalizedLabel) {
      // The shared statement is acquired and bound before the transaction starts, and is released
      // on exactly one of the two paths below.
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.updateNormalizedLabelStatement.acquire();
      if (normalizedLabel == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, normalizedLabel);
      }

      statement.bindLong(2, id);
      this.database.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } catch (Throwable e) {
         this.database.endTransaction();
         this.updateNormalizedLabelStatement.release(statement);
         throw e;
      }

      // Normal path: the transaction was marked successful, so ending it commits the new label.
      this.database.endTransaction();
      this.updateNormalizedLabelStatement.release(statement);
   }

   @Override
   public void update(RecordRef shortcut) {
      // An entity whose id matches no row changes nothing and raises no error; the changed-row
      // count from handle is not returned.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.updateAdapter.handle(shortcut);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public void upsertAll(List<MostUsedAppsLoader.AppEntry> entries) {
      // Runs ShortcutDao.DefaultImpls.upsertAll with this DAO inside one transaction, so every
      // write it makes through this object commits together, or none does if it throws.
      this.database.beginTransaction();

      try {
         ShortcutDao.DefaultImpls.upsertAll(this, entries);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public void deleteByIdArray(int[] ids) {
      this.database.assertNotSuspendingTransaction();
      // Builds one DELETE with a placeholder per id, so three ids give "id IN (?,?,?)"; an empty
      // array leaves the list empty and nothing is deleted.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("DELETE FROM Shortcut WHERE id IN (");
      StringUtil.appendPlaceholders(builder, ids.length);
      String sql = builder.append(")").toString();
      // Compiled anew on each call because the SQL text depends on how many ids there are; it is
      // not one of the shared statements and is never released to a pool.
      SupportSQLiteStatement statement = this.database.compileStatement(sql);
      int length = ids.length;
      int argIndex = 1;

      // Ids are bound in array order from index 1; duplicates do no harm because IN only tests
      // membership.
      for (int index = 0; index < length; index++) {
         statement.bindLong(argIndex, ids[index]);
         argIndex++;
      }

      // The statement is already fully bound; only its execution runs inside the transaction,
      // which rolls back if the delete throws.
      this.database.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public List<RecordRef> getShortcutsOfTypeForComponent(String packageName, String className, long user) {
      // Matches type 1 rows of the package and user whose class_name equals className or is NULL;
      // a null className leaves only the IS NULL branch. Rows with flags bit 16 set sort first,
      // then by higher rank: flags 18 with rank 1 precedes flags 2 with rank 9, since 18 & 16 is
      // 16 and 2 & 16 is 0.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE type == 1 AND package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC", 3);
      if (packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      if (className == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, className);
      }

      query.bindLong(3, user);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<RecordRef> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int launchIntentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int originalLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int normalizedLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int iconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int originalIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int originalIconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int fallbackAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int iconResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int longLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         // Presized from the row count; the loop below adds one RecordRef per row in the query's
         // sort order.
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            result.add(new RecordRef(cursor.getInt(idIndex), cursor.getString(packageNameIndex), cursor.getString(classNameIndex), cursor.getLong(userIndex), cursor.getString(shortcutIdIndex), cursor.getString(launchIntentsIndex), cursor.getString(categoriesIndex), cursor.getString(labelIndex), cursor.getString(originalLabelIndex), cursor.getString(normalizedLabelIndex), cursor.getInt(flagsIndex), cursor.getBlob(iconIndex), cursor.getInt(iconColorIndex), cursor.getBlob(originalIconIndex), cursor.getInt(originalIconColorIndex), cursor.getLong(timeStampIndex), cursor.getInt(typeIndex), cursor.getInt(fallbackAppIdIndex), cursor.getInt(appIdIndex), cursor.getInt(usageIndex), cursor.getString(iconResIndex), cursor.getString(longLabelIndex), cursor.getInt(rankIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public Integer findIdByShortcutId(String packageName, String shortcutId, long user) {
      // Same match as findShortcut but selects only id, so the blob columns are not read.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)", 3);
      if (packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      if (shortcutId == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, shortcutId);
      }

      query.bindLong(3, user);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      try {
         // A first row with a NULL id is reported as null, the same as no match.
         return cursor.moveToFirst() && !cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : null;
      } finally {
         cursor.close();
         query.release();
      }
   }

   @Override
   public List<RecordRef> getShortcutsExcludingUser(long user) {
      // Type 0 rows of every user except the given one, with flags bit 2 clear: flags 2 or 18 are
      // left out and flags 16 is kept. Sorted like getShortcutsOfTypeForComponent, bit 16 first
      // and then higher rank.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE type == 0 AND user != (?) AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC", 1);
      query.bindLong(1, user);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<RecordRef> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int launchIntentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int originalLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int normalizedLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int iconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int originalIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int originalIconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int fallbackAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int iconResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int longLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            result.add(new RecordRef(cursor.getInt(idIndex), cursor.getString(packageNameIndex), cursor.getString(classNameIndex), cursor.getLong(userIndex), cursor.getString(shortcutIdIndex), cursor.getString(launchIntentsIndex), cursor.getString(categoriesIndex), cursor.getString(labelIndex), cursor.getString(originalLabelIndex), cursor.getString(normalizedLabelIndex), cursor.getInt(flagsIndex), cursor.getBlob(iconIndex), cursor.getInt(iconColorIndex), cursor.getBlob(originalIconIndex), cursor.getInt(originalIconColorIndex), cursor.getLong(timeStampIndex), cursor.getInt(typeIndex), cursor.getInt(fallbackAppIdIndex), cursor.getInt(appIdIndex), cursor.getInt(usageIndex), cursor.getString(iconResIndex), cursor.getString(longLabelIndex), cursor.getInt(rankIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public List<RecordRef> getPinnedShortcuts() {
      // flags & 2 alone is the condition because SQLite treats any nonzero integer as true; this
      // covers rows of every type, in ascending id order.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE flags & 2 ORDER BY id ASC", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<RecordRef> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int launchIntentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int originalLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int normalizedLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int iconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int originalIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int originalIconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int fallbackAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int iconResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int longLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            result.add(new RecordRef(cursor.getInt(idIndex), cursor.getString(packageNameIndex), cursor.getString(classNameIndex), cursor.getLong(userIndex), cursor.getString(shortcutIdIndex), cursor.getString(launchIntentsIndex), cursor.getString(categoriesIndex), cursor.getString(labelIndex), cursor.getString(originalLabelIndex), cursor.getString(normalizedLabelIndex), cursor.getInt(flagsIndex), cursor.getBlob(iconIndex), cursor.getInt(iconColorIndex), cursor.getBlob(originalIconIndex), cursor.getInt(originalIconColorIndex), cursor.getLong(timeStampIndex), cursor.getInt(typeIndex), cursor.getInt(fallbackAppIdIndex), cursor.getInt(appIdIndex), cursor.getInt(usageIndex), cursor.getString(iconResIndex), cursor.getString(longLabelIndex), cursor.getInt(rankIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public void deleteAll() {
      this.database.assertNotSuspendingTransaction();
      // Shared statement for the full-table delete; the finally below ends the transaction and
      // releases it even if the delete throws.
      SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
      this.database.beginTransaction();

      try {
         // The deleted-row count returned here is discarded.
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteAllStatement.release(statement);
      }
   }

   @Override
   public void insertAll(List<RecordRef> shortcuts) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // All entities go through the aborting adapter in one transaction, so a conflict on any
         // of them rolls back the whole batch, including entities written earlier in the list.
         this.insertAbortAdapter.insert(shortcuts);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public List<RecordRef> getUnpinnedShortcuts() {
      // Same filter as getShortcutsExcludingUser without the user condition: type 0 rows of all
      // users with flags bit 2 clear, bit 16 first, then higher rank.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE type == 0 AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<RecordRef> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int launchIntentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int originalLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int normalizedLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int iconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int originalIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int originalIconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int fallbackAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int iconResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int longLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            result.add(new RecordRef(cursor.getInt(idIndex), cursor.getString(packageNameIndex), cursor.getString(classNameIndex), cursor.getLong(userIndex), cursor.getString(shortcutIdIndex), cursor.getString(launchIntentsIndex), cursor.getString(categoriesIndex), cursor.getString(labelIndex), cursor.getString(originalLabelIndex), cursor.getString(normalizedLabelIndex), cursor.getInt(flagsIndex), cursor.getBlob(iconIndex), cursor.getInt(iconColorIndex), cursor.getBlob(originalIconIndex), cursor.getInt(originalIconColorIndex), cursor.getLong(timeStampIndex), cursor.getInt(typeIndex), cursor.getInt(fallbackAppIdIndex), cursor.getInt(appIdIndex), cursor.getInt(usageIndex), cursor.getString(iconResIndex), cursor.getString(longLabelIndex), cursor.getInt(rankIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public void saveShortcut(RecordRef shortcut) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // Uses the replace adapter, so saving an entity whose key already exists replaces that
         // row instead of throwing, unlike insert.
         this.insertAdapter.insert(shortcut);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public RecordRef findById(int id) {
      // Looks up by id alone, across all types; at most one row is read.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE id = (?)", 1);
      query.bindLong(1, id);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      RecordRef result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int launchIntentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int originalLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int normalizedLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int iconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int originalIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int originalIconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int fallbackAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int iconResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int longLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         // No row for this id gives null.
         if (cursor.moveToFirst()) {
            result = new RecordRef(cursor.getInt(idIndex), cursor.getString(packageNameIndex), cursor.getString(classNameIndex), cursor.getLong(userIndex), cursor.getString(shortcutIdIndex), cursor.getString(launchIntentsIndex), cursor.getString(categoriesIndex), cursor.getString(labelIndex), cursor.getString(originalLabelIndex), cursor.getString(normalizedLabelIndex), cursor.getInt(flagsIndex), cursor.getBlob(iconIndex), cursor.getInt(iconColorIndex), cursor.getBlob(originalIconIndex), cursor.getInt(originalIconColorIndex), cursor.getLong(timeStampIndex), cursor.getInt(typeIndex), cursor.getInt(fallbackAppIdIndex), cursor.getInt(appIdIndex), cursor.getInt(usageIndex), cursor.getString(iconResIndex), cursor.getString(longLabelIndex), cursor.getInt(rankIndex));
         } else {
            result = null;
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public List<Integer> getIdsByType(int type) {
      // Ids of every row with the given type value, in the order the database returns them.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE type = (?)", 1);
      query.bindLong(1, type);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<Integer> result;
      try {
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            // A NULL id is added as a null element rather than skipped, so the list size equals
            // the row count.
            result.add(cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public List<ShortcutDao.ShortcutLabel> getIdLabelPairs() {
      // Every row of every type, reading only id and label.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, label FROM Shortcut", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<ShortcutDao.ShortcutLabel> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            // label may be NULL in the table and is passed through as a null string.
            result.add(new ShortcutDao.ShortcutLabel(cursor.getInt(idIndex), cursor.getString(labelIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public void deleteByIdList(List<Integer> ids) {
      this.database.assertNotSuspendingTransaction();
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("DELETE FROM Shortcut WHERE id IN (");
      // Same placeholder building as deleteByIdArray, sized from the list; an empty list deletes
      // nothing.
      StringUtil.appendPlaceholders(builder, ids.size());
      String sql = builder.append(")").toString();
      SupportSQLiteStatement statement = this.database.compileStatement(sql);
      int argIndex = 1;

      for (Integer id : ids) {
         // A null element binds NULL, which equals no id, so it deletes nothing but still takes a
         // placeholder slot.
         if (id == null) {
            statement.bindNull(argIndex);
         } else {
            statement.bindLong(argIndex, id.intValue());
         }

         argIndex++;
      }

      this.database.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public Integer findIdByTimeStamp(long timeStamp) {
      // Searches all types; LIMIT 1 returns a single id, but which one, when several rows share
      // the time stamp, is not fixed by the query.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE time_stamp = (?) LIMIT 1", 1);
      query.bindLong(1, timeStamp);
      this.database.assertNotSuspendingTransaction();
      Integer result = null;
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      try {
         if (cursor.moveToFirst()) {
            if (!cursor.isNull(0)) {
               // Boxed into an Integer; stays null when there is no row or the id is NULL.
               result = cursor.getInt(0);
            }
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public int[] getIdsByPackage(String packageName, long user) {
      // Ids of all rows of any type for this package and user, returned as a primitive array; a
      // null packageName matches nothing and gives an empty array.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE package_name = (?) AND user = (?)", 2);
      if (packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      query.bindLong(2, user);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      int[] result;
      try {
         // Sized from getCount, so each row has a slot and index never runs past the end.
         result = new int[cursor.getCount()];
         int index = 0;

         while (cursor.moveToNext()) {
            result[index] = cursor.getInt(0);
            index++;
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public List<RecordRef> getShortcutsForComponent(String packageName, String className, long user) {
      // Same package, class and user filter and same ordering as getShortcutsOfTypeForComponent,
      // but without the type condition, so rows of any type match.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC", 3);
      if (packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      if (className == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, className);
      }

      query.bindLong(3, user);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, query, false, null);

      List<RecordRef> result;
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int classNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int shortcutIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int launchIntentsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int categoriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int labelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int originalLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int normalizedLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int flagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int iconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int originalIconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int originalIconColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int timeStampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int fallbackAppIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int appIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int usageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int iconResIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int longLabelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int rankIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            result.add(new RecordRef(cursor.getInt(idIndex), cursor.getString(packageNameIndex), cursor.getString(classNameIndex), cursor.getLong(userIndex), cursor.getString(shortcutIdIndex), cursor.getString(launchIntentsIndex), cursor.getString(categoriesIndex), cursor.getString(labelIndex), cursor.getString(originalLabelIndex), cursor.getString(normalizedLabelIndex), cursor.getInt(flagsIndex), cursor.getBlob(iconIndex), cursor.getInt(iconColorIndex), cursor.getBlob(originalIconIndex), cursor.getInt(originalIconColorIndex), cursor.getLong(timeStampIndex), cursor.getInt(typeIndex), cursor.getInt(fallbackAppIdIndex), cursor.getInt(appIdIndex), cursor.getInt(usageIndex), cursor.getString(iconResIndex), cursor.getString(longLabelIndex), cursor.getInt(rankIndex)));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }

   @Override
   public void deleteById(int id) {
      this.database.assertNotSuspendingTransaction();
      // The shared statement is acquired, bound and executed in that order; the finally ends the
      // transaction and releases it even if the delete throws.
      SupportSQLiteStatement statement = this.deleteByIdStatement.acquire();
      statement.bindLong(1, id);
      this.database.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteByIdStatement.release(statement);
      }

   }

   @Override
   public void updateUsage(int id, int usage) {
      this.database.assertNotSuspendingTransaction();
      // usage goes to parameter 1 and id to parameter 2, matching the SET-then-WHERE order of the
      // shared SQL; an unknown id updates zero rows without error.
      SupportSQLiteStatement statement = this.updateUsageStatement.acquire();
      statement.bindLong(1, usage);
      statement.bindLong(2, id);
      this.database.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.updateUsageStatement.release(statement);
      }
   }
}
