/*
 * Room data-access code for the `Oc` table, where each row stores a SourceRange's start as `date`,
 * its end as `flags`, and its optional FeedItemKey as `item_id` plus `item_type`. The constructor
 * builds an insertion adapter and shared statements once. The methods then reuse them inside
 * transactions, while the queries build fresh statements per call. Each statement or cursor is
 * released in a finally block, so a failing call does not leak it.
 */
package app.purchase;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.FeedItemKey;

import java.util.List;

public final class ItemRecordDaoImpl implements ItemRecordDao {
  private final androidx.room.RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<SourceRange> insertionAdapter;

  private final androidx.room.SharedSQLiteStatement clearItemStatement;

  private final androidx.room.SharedSQLiteStatement deleteAllStatement;

  public ItemRecordDaoImpl(androidx.room.RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<SourceRange>(__db) {
      @Override
      public String createQuery() {
        // OR FAIL makes a constraint conflict throw out of insert, and the caller's transaction
        // then ends without being marked successful.
        return "INSERT OR FAIL INTO `Oc` (`date`,`flags`,`item_id`,`item_type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement __statement, SourceRange value) {
        bindEntity(__statement, value);
      }

      // A null source writes NULL into both key columns, which getItemsBetween reads back as a
      // null source.
      public void bindEntity(SupportSQLiteStatement __statement, SourceRange value) {
        __statement.bindLong(1, value.getStart());
        __statement.bindLong(2, value.getEnd());
        final FeedItemKey _tmpSource = value.getSource();
        if (_tmpSource != null) {
          __statement.bindLong(3, _tmpSource.getId());
          __statement.bindLong(4, _tmpSource.getType());
        } else {
          __statement.bindNull(3);
          __statement.bindNull(4);
        }
      }
    };
    new androidx.room.EntityInsertionAdapter<SourceRange>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Oc` (`date`,`flags`,`item_id`,`item_type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement __statement, SourceRange value) {
        __statement.bindLong(1, value.getStart());
        __statement.bindLong(2, value.getEnd());
        final FeedItemKey _tmpSource = value.getSource();
        if (_tmpSource != null) {
          __statement.bindLong(3, _tmpSource.getId());
          __statement.bindLong(4, _tmpSource.getType());
        } else {
          __statement.bindNull(3);
          __statement.bindNull(4);
        }
      }
    };
    this.clearItemStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only `item_id` is zeroed; `item_type`, `date` and `flags` stay, so matching rows remain
        // and keep their type.
        return "UPDATE Oc SET item_id = 0 WHERE item_id = (?) AND item_type = (?)";
      }
    };
    new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Oc WHERE date < (?)";
      }
    };
    this.deleteAllStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Oc ";
      }
    };
  }

  @Override
  public void insert(final SourceRange record) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      insertionAdapter.insert(record);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public long getMinDate() {
    // The aggregate returns one row even on an empty table, with NULL in it, so that case goes
    // through getLong rather than the else branch.
    final String _sql = "SELECT min(date) FROM Oc";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearItem(final int itemId, final int itemType) {
    this.database.assertNotSuspendingTransaction();
    // The shared statement is reused across calls, so it must be released in the finally block
    // below before another caller can acquire it.
    final SupportSQLiteStatement _stmt = clearItemStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, itemType);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      clearItemStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Removes every row in one transaction and returns nothing about how many rows went.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public SourceRange[] getItemsBetween(final long start, final long end) {
    // BETWEEN includes both ends, so start 100 and end 200 returns rows dated 100 and 200. If
    // start is greater than end, no row matches and the array is empty.
    final String _sql = "SELECT * FROM Oc WHERE date BETWEEN (?) AND (?) ORDER BY date ASC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfDate = CursorUtil.getColumnIndex(_cursor, "date");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndex(_cursor, "flags");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndex(_cursor, "item_id");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndex(_cursor, "item_type");
      // The array is sized from the row count before the loop, so every slot is filled by the
      // loop's moveToNext pass.
      final SourceRange[] _result = new SourceRange[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final SourceRange _item;
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfDate);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfFlags);
        final FeedItemKey _tmpSource;
        // The source is null only when both key columns are NULL; otherwise both are read as ints.
        if (((_cursor.isNull(_cursorIndexOfItemId)) && (_cursor.isNull(_cursorIndexOfItemType)))) {
          _tmpSource = null;
        } else {
          final int _tmpItemId;
          _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
          final int _tmpItemType;
          _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
          _tmpSource = new FeedItemKey(_tmpItemId, _tmpItemType);
        }
        // The constructor takes start, source, end in that order, with `flags` supplying end.
        _item = new SourceRange(_tmpStart, _tmpSource, _tmpEnd);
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
  public void clearItems(final List<FeedItemKey> keys) {
    // The interface's default body runs inside this one outer transaction, so its writes commit
    // together or not at all.
    this.database.beginTransaction();
    try {
      ItemRecordDao.DefaultImpls.clearItems(this, keys);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
