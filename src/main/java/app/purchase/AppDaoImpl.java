/*
 * Maps the App table of a Room database to Java objects and back. Reads bind their arguments into
 * a pooled query and run it through DBUtil.query on the shared RoomDatabase. Each cursor row is
 * then copied into an AppRecord, AppSummary or AppUpdateInfo, or read as an id or an icon blob,
 * with column positions resolved by name before the first row. Writes go through adapters and
 * shared statements that the constructor builds once over the same database, or through statements
 * compiled per call when the number of ids varies. Each write, and the inherited applyMoves, runs
 * inside one transaction, so a failure part way through rolls back that call's earlier changes.
 * Three reads skip rows whose flags share a bit with 768.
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
 * This DAO reads and writes the App table. Every read acquires a RoomSQLiteQuery, closes the
 * cursor and then calls release on the query in finally. Every write calls
 * beginTransaction, then setTransactionSuccessful on success, then endTransaction in
 * finally.
 */
public final class AppDaoImpl extends RecordDao {
  /**
   * The database that every query, statement and transaction in this class runs against. The
   * adapters and shared statements below are bound to it at construction, so they all share its
   * connection and transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole records with INSERT OR REPLACE. Used by innerSave, which hands it the whole list
   * inside one transaction.
   */
  private final EntityInsertionAdapter<AppRecord> __insertionAdapterOfAppRecord;

  private final EntityInsertionAdapter<AppRecord> __insertionAdapterOfAppRecord_1;

  /**
   * Rewrites every column of the row whose id equals the record's id. Used by insert, update,
   * updateArray and replaceAll.
   */
  private final EntityDeletionOrUpdateAdapter<AppRecord> __updateAdapterOfAppRecord;

  /**
   * Pooled two-argument UPDATE of the usage column, taken with acquire and handed back with
   * release in innerSetUsage.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetUsage;

  /**
   * Pooled statement that empties the table, taken and handed back in innerClearAll. It has no
   * placeholders, so nothing is bound before it runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The adapters and shared statements are built once here, and each takes its SQL from
   * createQuery.
   */
  public AppDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means that if the new row breaks a uniqueness rule, SQLite removes the row it
    // clashes with and writes this one in its place. A duplicate therefore replaces the stored row
    // instead of making the call fail.
    this.__insertionAdapterOfAppRecord = new EntityInsertionAdapter<AppRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL and passes any other id through unchanged.
        // A record whose id field is 0 goes in with a NULL id, while a record with id 42, for
        // example, goes in as 42.
        return "INSERT OR REPLACE INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppRecord entity) {
        // Placeholders 1 to 17 follow the column order in createQuery. The three public fields and
        // the two name getters may be null, and then bind NULL. Every other value comes from a
        // primitive getter and is bound as a long.
        if (entity.icon == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, entity.icon);
        }
        if (entity.label == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.label);
        }
        if (entity.normalizedLabel == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.normalizedLabel);
        }
        // Bound as a plain long. The nullif in the SQL, not this line, decides whether 0 becomes
        // NULL.
        statement.bindLong(4, entity.getId());
        if (entity.getPackageName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPackageName());
        }
        if (entity.getClassName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getClassName());
        }
        statement.bindLong(7, entity.getUser());
        statement.bindLong(8, entity.getFlags());
        statement.bindLong(9, entity.getIconColor());
        statement.bindLong(10, entity.getVersionCode());
        statement.bindLong(11, entity.getInstallDate());
        statement.bindLong(12, entity.getAddedToDbDate());
        statement.bindLong(13, entity.getLastUpdatedDate());
        statement.bindLong(14, entity.getUsage());
        statement.bindLong(15, entity.getRank());
        statement.bindLong(16, entity.getStoreCat());
        statement.bindLong(17, entity.getCategories());
      }
    };
    this.__insertionAdapterOfAppRecord_1 = new EntityInsertionAdapter<AppRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppRecord entity) {
        if (entity.icon == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, entity.icon);
        }
        if (entity.label == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.label);
        }
        if (entity.normalizedLabel == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.normalizedLabel);
        }
        statement.bindLong(4, entity.getId());
        if (entity.getPackageName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPackageName());
        }
        if (entity.getClassName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getClassName());
        }
        statement.bindLong(7, entity.getUser());
        statement.bindLong(8, entity.getFlags());
        statement.bindLong(9, entity.getIconColor());
        statement.bindLong(10, entity.getVersionCode());
        statement.bindLong(11, entity.getInstallDate());
        statement.bindLong(12, entity.getAddedToDbDate());
        statement.bindLong(13, entity.getLastUpdatedDate());
        statement.bindLong(14, entity.getUsage());
        statement.bindLong(15, entity.getRank());
        statement.bindLong(16, entity.getStoreCat());
        statement.bindLong(17, entity.getCategories());
      }
    };
    // The delete adapter is built but never kept.
    new EntityDeletionOrUpdateAdapter<AppRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `App` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppRecord entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // OR ABORT means a constraint failure undoes just this statement and throws. The exception
    // then skips the caller's setTransactionSuccessful, so endTransaction rolls back the whole
    // call.
    this.__updateAdapterOfAppRecord = new EntityDeletionOrUpdateAdapter<AppRecord>(__db) {
      @Override
      public String createQuery() {
        // Every column, including id, is set from the record. The record's whole state replaces
        // the stored row; nothing is merged with what was there.
        return "UPDATE OR ABORT `App` SET `icon` = ?,`label` = ?,`normalized_label` = ?,`id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`flags` = ?,`icon_color` = ?,`version_code` = ?,`install_date` = ?,`added_to_db_date` = ?,`last_updated_date` = ?,`usage` = ?,`rank` = ?,`store_cat` = ?,`categories` = ? WHERE `id` = ?";
      }

      // Placeholders 1 to 17 are bound exactly as in the insert adapter above, in the same column
      // order.
      @Override
      public void bind(SupportSQLiteStatement statement, AppRecord entity) {
        if (entity.icon == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, entity.icon);
        }
        if (entity.label == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.label);
        }
        if (entity.normalizedLabel == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.normalizedLabel);
        }
        statement.bindLong(4, entity.getId());
        if (entity.getPackageName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPackageName());
        }
        if (entity.getClassName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getClassName());
        }
        statement.bindLong(7, entity.getUser());
        statement.bindLong(8, entity.getFlags());
        statement.bindLong(9, entity.getIconColor());
        statement.bindLong(10, entity.getVersionCode());
        statement.bindLong(11, entity.getInstallDate());
        statement.bindLong(12, entity.getAddedToDbDate());
        statement.bindLong(13, entity.getLastUpdatedDate());
        statement.bindLong(14, entity.getUsage());
        statement.bindLong(15, entity.getRank());
        statement.bindLong(16, entity.getStoreCat());
        statement.bindLong(17, entity.getCategories());
        // The 18th placeholder is the WHERE id and gets the same id as placeholder 4, so the row
        // keeps its id. For example, a record with id 7 rewrites only the row with id 7. If no row
        // has id 7, the statement changes nothing and raises no error.
        statement.bindLong(18, entity.getId());
      }
    };
    // Placeholder order is usage, then id, because SET comes before WHERE. innerSetUsage binds
    // them in that order.
    this.__preparedStmtOfSetUsage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE App SET usage = (?) WHERE id = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM App";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppRecord info) {
    // setTransactionSuccessful is reached only if the write returns normally, while endTransaction
    // in finally runs on every path. The same pattern wraps each write in this class.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppRecord.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All records are written in one transaction. handleMultiple runs the UPDATE once per record, in
   * array order. If any of them throws, endTransaction runs without setTransactionSuccessful, and
   * the earlier rows of this call are rolled back too. An empty array just commits an empty
   * transaction.
   */
  @Override
  public void updateArray(final AppRecord... records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Answers whether any name in the list belongs to an unflagged row, not how many: EXISTS yields
   * 1 or 0. For names ["a", "b"] the SQL becomes SELECT EXISTS(SELECT 1 FROM App WHERE
   * package_name in (?,?) AND flags & 768 = 0).
   */
  @Override
  public int countNames(final List<String> name) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT EXISTS(SELECT 1 FROM App WHERE package_name in (");
    // One placeholder is appended per list element. The argument count below is the same number,
    // so acquire sizes the query for exactly the values bound in the loop.
    final int _inputSize = name.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // 768 is 256 + 512, so a row counts only when neither of those two flag bits is set. Flags 4
    // gives 4 & 768 = 0 and counts; flags 260 gives 256 and does not.
    _stringBuilder.append(") AND flags & 768 = 0)");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : name) {
      // A null name binds NULL, and an equality test against NULL is never true in SQL. A null
      // entry therefore never makes the result 1 on its own.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // The null last argument passes no cancellation signal, so the query runs to completion once
    // started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // EXISTS always returns exactly one row, so the 0 branch is reached only if the cursor comes
      // back empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Example: innerSetUsage(7, 3) runs UPDATE App SET usage = 3 WHERE id = 7. If no row has id 7,
   * nothing changes and nothing is thrown.
   */
  @Override
  public void innerSetUsage(final int id, final int usage) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before beginTransaction and handed back through
    // release in finally, after endTransaction. It therefore goes back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetUsage.acquire();
    int _argIndex = 1;
    // usage goes to placeholder 1 and id to placeholder 2, matching SET before WHERE in the shared
    // statement. With the two swapped, the id value would be written into the usage of whichever
    // row has an id equal to the usage.
    _stmt.bindLong(_argIndex, usage);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetUsage.release(_stmt);
    }
  }

  /**
   * Returns one AppSummary per row of the whole table, with no filter and no ORDER BY. The array
   * order is whatever order SQLite returns the rows in.
   */
  @Override
  public AppSummary[] getEvents() {
    // Only the columns AppSummary needs are selected, leaving out icon, store_cat and the version and
    // date columns.
    final String _sql = "SELECT id, package_name, class_name, user, flags, icon_color, label, normalized_label, usage, rank, categories FROM App";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow throws
      // if a name is missing from the result, so the select list and these names must change
      // together.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      // The array is sized from getCount before reading, and each moveToNext fills the next slot.
      // An empty table gives an empty array, never null.
      final AppSummary[] _result = new AppSummary[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AppSummary _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final String _tmpLabel;
        _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        final String _tmpNormalizedLabel;
        _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        // Values are read through name-resolved indexes. Only this argument list, not the SELECT
        // order, has to stay in step with AppSummary's constructor.
        _item = new AppSummary(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpLabel,_tmpNormalizedLabel,_tmpUsage,_tmpRank,_tmpCategories);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of every row with this package and user, in no set order. A null pkg binds
   * NULL, and package_name = NULL is never true, so the result is then an empty array.
   */
  @Override
  public int[] getIdsByKey(String pkg, final long user) {
    final String _sql = "SELECT id FROM App WHERE package_name = (?) AND user = (?)";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from getCount. The id is read at position 0 because it is the only selected column.
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a full record by package, class and user. Only the first row is read, so if several
   * rows share the three keys, the one returned depends on SQLite's row order. No match, or a null
   * pkg or cls, yields null.
   */
  @Override
  public AppRecord findByKeys(String pkg, final String cls, final long user) {
    final String _sql = "SELECT * FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    if (cls == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cls);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppRecord _result;
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        // The constructor takes the fourteen scalar columns. icon, label and normalizedLabel are
        // public fields and are filled right after it, so every record built here has them set
        // from the row.
        _result = new AppRecord(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        _result.icon = _cursor.getBlob(_cursorIndexOfIcon);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        _result.normalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row with every column into an array sized from getCount, icon blobs included. For
   * a table of n rows, all n icon blobs are held in memory at once. An empty table gives an empty
   * array.
   */
  @Override
  public AppRecord[] getAll() {
    final String _sql = "SELECT * FROM App";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppRecord[] _result = new AppRecord[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AppRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        // Same mapping as findByKeys: scalar columns go through the constructor, and the three
        // public fields are assigned after it.
        _item = new AppRecord(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        _item.icon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.label = _cursor.getString(_cursorIndexOfLabel);
        _item.normalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer findIdByName(String name, final long user) {
    // LIMIT 1 with no ORDER BY leaves it to SQLite which matching row is used when there are
    // several. null means no matching row.
    final String _sql = "SELECT id FROM App WHERE package_name = (?) AND user = (?) LIMIT 1";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        // isNull is checked before getInt so that a NULL in the id column comes back as null
        // rather than a number. A NULL id is therefore reported the same way as no matching row.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of rows installed strictly after installedAfter, newest first, at most limit
   * of them. For installedAfter 100, limit 2 and rows with install_date 90, 150 and 300, the
   * result holds the ids of the 300 and 150 rows in that order; the 90 row fails the > test. Rows
   * with equal install_date come back in no set order.
   */
  @Override
  public List<Integer> getRecentIds(final long installedAfter, final int limit) {
    final String _sql = "SELECT id FROM App WHERE install_date > ? ORDER BY install_date DESC LIMIT ?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, installedAfter);
    _argIndex = 2;
    // A limit of 0 gives an empty list. In SQLite a negative LIMIT means no upper bound, so every
    // matching row is then returned.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // Each id is boxed, so a NULL id becomes a null element in the list rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rewrites the stored row whose id equals info's id with all of info's columns, inside one
   * transaction. If no row has that id, nothing changes and no error is raised.
   */
  @Override
  public void update(final AppRecord info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppRecord.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * For each row with neither flag bit 256 nor 512 set, returns package and class name, flags,
   * version_code, last_updated_date, user and install_date. Labels and icons are left out. The
   * array is sized from getCount, so no qualifying rows gives an empty array.
   */
  @Override
  public AppUpdateInfo[] getAllMeta() {
    final String _sql = "SELECT package_name, class_name, flags, version_code, last_updated_date, user, install_date FROM App WHERE flags & 768 = 0";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final AppUpdateInfo[] _result = new AppUpdateInfo[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final AppUpdateInfo _item;
        final String packageName;
        packageName = _cursor.getString(_cursorIndexOfPackageName);
        final String className;
        className = _cursor.getString(_cursorIndexOfClassName);
        final int flags;
        flags = _cursor.getInt(_cursorIndexOfFlags);
        final long versionCode;
        versionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long lastUpdatedDate;
        lastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final long user;
        user = _cursor.getLong(_cursorIndexOfUser);
        final long installDate;
        installDate = _cursor.getLong(_cursorIndexOfInstallDate);
        // The constructor takes user third, after className and before flags, which is not the
        // SELECT order. Values are read by name, so only this argument list must match
        // AppUpdateInfo.
        _item = new AppUpdateInfo(packageName,className,user,flags,versionCode,lastUpdatedDate,installDate);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the icon blob of the row with this id, or null when no row has that id. Only the icon
   * column is read, so the rest of the record is not loaded.
   */
  @Override
  public byte[] getBlob(int id) {
    final String _sql = "SELECT icon FROM App WHERE id = (?)";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getBlob(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns full records, icons included, for every row whose user equals the argument, in a list
   * presized from getCount. No match gives an empty list, not null.
   */
  @Override
  public List<AppRecord> getByParent(final long user) {
    final String _sql = "SELECT * FROM App WHERE user = (?)";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final List<AppRecord> _result = new ArrayList<AppRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        _item = new AppRecord(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        _item.icon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.label = _cursor.getString(_cursorIndexOfLabel);
        _item.normalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every row whose id is in the list, in one transaction. For rows [3, 8] the SQL is
   * DELETE FROM App WHERE id IN (?,?), bound with 3 and 8. Ids with no row are ignored. An empty
   * list gives IN (), which SQLite treats as an empty set, so nothing is deleted.
   */
  @Override
  public void deleteByIds(final List<Integer> rows) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM App WHERE id IN (");
    final int _inputSize = rows.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before beginTransaction, so all bindings are in
    // place before the write section starts.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : rows) {
      // A null element binds NULL, which matches no id, so it deletes nothing while the other ids
      // still apply.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by executeUpdateDelete is not used. A caller cannot
      // learn from this method how many of the ids existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-name form of countNames. It returns 1 if some row with this package has neither flag
   * bit 256 nor 512 set, else 0. A null name binds NULL and always gives 0.
   */
  @Override
  public int countByName(String name) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM App WHERE package_name = (?) AND flags & 768 = 0)";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest id in the table; for ids 3, 9 and 5 the result is 9. MAX over an empty
   * table still returns one row holding NULL, so on an empty table it is the isNull branch that
   * yields null. The no-row branch only covers an empty cursor.
   */
  @Override
  public Integer getLastId() {
    final String _sql = "SELECT MAX(id) FROM App";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void applyMoves(final MostUsedAppsLoader.AppEntry[] all) {
    // Everything super.applyMoves writes lies between beginTransaction and endTransaction,
    // and setTransactionSuccessful runs only if super returns normally. Unlike the other methods,
    // assertNotSuspendingTransaction is not called first.
    __db.beginTransaction();
    try {
      super.applyMoves(all);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the icon of the first row matching package, class and user, or null when none matches.
   * A null pkg or cls binds NULL and so matches nothing.
   */
  @Override
  public byte[] getBlobByKeys(String pkg, final String cls, final long user) {
    final String _sql = "SELECT icon FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    if (cls == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cls);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getBlob(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as getIdsByKey, but returns full records, icons included, in a list. The list is
   * empty, not null, when nothing matches, and its order is not set.
   */
  @Override
  public List<AppRecord> getRecordsByKey(String pkg, final long user) {
    final String _sql = "SELECT * FROM App WHERE package_name = (?) AND user = (?)";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final List<AppRecord> _result = new ArrayList<AppRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        _item = new AppRecord(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        _item.icon = _cursor.getBlob(_cursorIndexOfIcon);
        _item.label = _cursor.getString(_cursorIndexOfLabel);
        _item.normalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Each entity, in list order, rewrites the row with its id through the UPDATE adapter, all in
   * one transaction. A constraint failure on any entity throws and rolls back the entities before
   * it as well. An entity whose id has no row changes nothing.
   */
  @Override
  public void replaceAll(final List<AppRecord> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppRecord.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the id of the first row matching package, class and user, or null when none matches.
   * With several matches, the one chosen depends on SQLite's row order, since there is no ORDER
   * BY.
   */
  @Override
  public Integer findIdByKeys(String pkg, final String cls, final long user) {
    final String _sql = "SELECT id FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final int _argCount = 3;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    if (cls == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cls);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Array form of deleteByIds, with the same SQL shape and transaction, but the elements are
   * primitive ints so there is no null case. For rows {4} the SQL is DELETE FROM App WHERE id IN
   * (?), bound with 4. An empty array deletes nothing.
   */
  @Override
  public void deleteByIdArray(final int[] rows) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM App WHERE id IN (");
    final int _inputSize = rows.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled per call because the number of placeholders depends on rows.length, so a statement
    // built once in the constructor could not fit every call.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : rows) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the full record whose id equals the argument, icon included, or null when no row has
   * it.
   */
  @Override
  public AppRecord getById(final int id) {
    final String _sql = "SELECT * FROM App WHERE id = (?)";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _cursorIndexOfAddedToDbDate = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfStoreCat = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppRecord _result;
      // Only the first row is mapped. moveToFirst is false for an empty result, which gives null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_cursorIndexOfUser);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpIconColor;
        _tmpIconColor = _cursor.getInt(_cursorIndexOfIconColor);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate);
        final long _tmpAddedToDbDate;
        _tmpAddedToDbDate = _cursor.getLong(_cursorIndexOfAddedToDbDate);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_cursorIndexOfLastUpdatedDate);
        final int _tmpUsage;
        _tmpUsage = _cursor.getInt(_cursorIndexOfUsage);
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpStoreCat;
        _tmpStoreCat = _cursor.getInt(_cursorIndexOfStoreCat);
        final long _tmpCategories;
        _tmpCategories = _cursor.getLong(_cursorIndexOfCategories);
        _result = new AppRecord(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpIconColor,_tmpVersionCode,_tmpInstallDate,_tmpAddedToDbDate,_tmpLastUpdatedDate,_tmpUsage,_tmpRank,_tmpStoreCat,_tmpCategories);
        _result.icon = _cursor.getBlob(_cursorIndexOfIcon);
        _result.label = _cursor.getString(_cursorIndexOfLabel);
        _result.normalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Removes every row in one transaction. Afterwards getAll returns an empty array and getLastId
   * returns null until rows are written again.
   */
  @Override
  public void innerClearAll() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE FROM App statement removes every row. It is released in finally after
    // endTransaction, so it goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Writes each record with INSERT OR REPLACE, in list order, in one transaction. A record with id
   * 0 goes in with a NULL id through nullif. A record that clashes with a stored row on a
   * uniqueness rule replaces that row. If any insert throws, the whole list is rolled back.
   */
  @Override
  public void innerSave(final List<AppRecord> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert binds and runs the insertion adapter's statement once for each element of the list.
      __insertionAdapterOfAppRecord.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
