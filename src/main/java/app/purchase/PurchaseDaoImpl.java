/*
 * Stores and reads Purchase rows in a Room database. Each write method binds its arguments into a
 * prepared statement and runs it inside its own transaction. The two read methods map every row of
 * the Purchase table back into Purchase objects. The insertion adapter and seven shared update
 * statements are built once in the constructor and reused. Each update therefore acquires its
 * statement, binds parameters and executes, then ends the transaction and releases the statement
 * in a finally block. getAll reads on the caller's thread, while getAllLiveData hands the same
 * query to the invalidation tracker, which reruns it whenever the Purchase table changes.
 */
package app.purchase;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Supplies every operation of PurchaseDao, and all members share the single RoomDatabase passed to
 * the constructor.
 */
public final class PurchaseDaoImpl extends PurchaseDao {
  private final RoomDatabase __db;

  /**
   * Writes whole Purchase entities, so its bind order must match the six placeholders in the
   * INSERT column list.
   */
  private final EntityInsertionAdapter<Purchase> __insertionAdapterOfPurchase;

  /**
   * Each shared statement is compiled for one query and handed out by acquire, and it must be
   * released after use so a later call can reuse it.
   */
  private final SharedSQLiteStatement __updateJwtByTokenStatement;

  private final SharedSQLiteStatement __updateJwtBySkuStatement;

  private final SharedSQLiteStatement __updateSkuByTokenStatement;

  private final SharedSQLiteStatement __updateOrderIdStatement;

  private final SharedSQLiteStatement __updatePurchaseTimeStatement;

  private final SharedSQLiteStatement __updateFlagsByTokenStatement;

  private final SharedSQLiteStatement __updateJwtAndFlagsStatement;

  /**
   * Only builds the query objects, so no SQL runs until one of the methods is called.
   */
  public PurchaseDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchase = new EntityInsertionAdapter<Purchase>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a Purchase that clashes with an existing row on a unique or primary key
        // replaces that row instead of failing, so insertAll also serves as an upsert.
        return "INSERT OR REPLACE INTO `Purchase` (`purchase_token`,`sku`,`purchase_time`,`order_id`,`jwt`,`flags`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          Purchase value) {
        // Nullable text columns need an explicit bindNull, while the primitive purchase time and
        // flags at indexes 3 and 6 are bound directly with bindLong, the int flags widening to
        // long.
        if (value.getPurchaseToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPurchaseToken());
        }
        if (value.getSku() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSku());
        }
        stmt.bindLong(3, value.getPurchaseTime());
        if (value.getOrderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrderId());
        }
        if (value.getJwt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getJwt());
        }
        stmt.bindLong(6, value.getFlags());
      }
    };
    this.__updateJwtByTokenStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET jwt=? WHERE purchase_token = ?";
      }
    };
    this.__updateJwtBySkuStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET jwt=? WHERE sku = ?";
      }
    };
    this.__updateSkuByTokenStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET sku=? WHERE purchase_token = ?";
      }
    };
    this.__updateOrderIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET order_id=? WHERE purchase_token = ?";
      }
    };
    this.__updatePurchaseTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET purchase_time=? WHERE purchase_token = ?";
      }
    };
    this.__updateFlagsByTokenStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET flags=? WHERE purchase_token = ?";
      }
    };
    this.__updateJwtAndFlagsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, running this sets jwt and flags on every row of the table at once.
        return "UPDATE purchase SET jwt=?, flags=?";
      }
    };
  }

  @Override
  public void insertAll(final List<Purchase> purchases) {
    // Room checks here that the call is not made within a suspending transaction before this
    // blocking work starts.
    __db.assertNotSuspendingTransaction();
    // One transaction around the whole list makes the batch atomic. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows already written,
    // so a failure on the third of five purchases leaves none of them stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchase.insert(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateJwtByToken(final String purchaseToken, final String jwt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateJwtByTokenStatement.acquire();
    if (jwt == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, jwt);
    }
    if (purchaseToken == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, purchaseToken);
    }
    // The update runs in its own transaction, and release sits in the finally block so the shared
    // statement is freed for the next caller even when executeUpdateDelete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateJwtByTokenStatement.release(_stmt);
    }
  }

  @Override
  public void updateJwtAndFlags(final String jwt, final int flags) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateJwtAndFlagsStatement.acquire();
    if (jwt == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, jwt);
    }
    _stmt.bindLong(2, flags);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateJwtAndFlagsStatement.release(_stmt);
    }
  }

  @Override
  public void updateJwtBySku(final String sku, final String jwt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateJwtBySkuStatement.acquire();
    if (jwt == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, jwt);
    }
    if (sku == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, sku);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateJwtBySkuStatement.release(_stmt);
    }
  }

  @Override
  public void updateSkuByToken(final String purchaseToken, final String sku) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateSkuByTokenStatement.acquire();
    if (sku == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, sku);
    }
    if (purchaseToken == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, purchaseToken);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateSkuByTokenStatement.release(_stmt);
    }
  }

  @Override
  public void updateOrderId(final String purchaseToken, final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateOrderIdStatement.acquire();
    if (orderId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, orderId);
    }
    if (purchaseToken == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, purchaseToken);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateOrderIdStatement.release(_stmt);
    }
  }

  @Override
  public void updatePurchaseTime(final String purchaseToken, final long purchaseTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updatePurchaseTimeStatement.acquire();
    _stmt.bindLong(1, purchaseTime);
    if (purchaseToken == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, purchaseToken);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updatePurchaseTimeStatement.release(_stmt);
    }
  }

  @Override
  public void updateFlagsByToken(final String purchaseToken, final int flags) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateFlagsByTokenStatement.acquire();
    _stmt.bindLong(1, flags);
    if (purchaseToken == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, purchaseToken);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateFlagsByTokenStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Purchase>> getAllLiveData() {
    final String _sql = "SELECT * FROM Purchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Purchase"}, false, new Callable<List<Purchase>>() {
      @Override
      public List<Purchase> call() {
        // The same RoomSQLiteQuery is reused on every rerun, which is why it is not released after
        // each query here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, and getColumnIndexOrThrow fails at
          // once if the result lacks a column instead of reading a wrong index.
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfJwt = CursorUtil.getColumnIndexOrThrow(_cursor, "jwt");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          // getCount presizes the list, and an empty table yields an empty list rather than null.
          final List<Purchase> _result = new ArrayList<Purchase>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Purchase _item;
            final String _tmpPurchaseToken;
            _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final long _tmpPurchaseTime;
            _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpJwt;
            _tmpJwt = _cursor.getString(_cursorIndexOfJwt);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            // Values go to the constructor in table column order, so the Purchase constructor
            // parameters must keep that order.
            _item = new Purchase(_tmpPurchaseToken,_tmpSku,_tmpPurchaseTime,_tmpOrderId,_tmpJwt,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only when this callable is finalized, because the LiveData may rerun
      // it at any time until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Purchase> getAll() {
    // Unlike getAllLiveData, this is a blocking read on the caller's thread. The second argument
    // to acquire is zero because the SQL has no placeholders.
    final String _sql = "SELECT * FROM Purchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfJwt = CursorUtil.getColumnIndexOrThrow(_cursor, "jwt");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final List<Purchase> _result = new ArrayList<Purchase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Purchase _item;
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final long _tmpPurchaseTime;
        _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        final String _tmpOrderId;
        _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        final String _tmpJwt;
        _tmpJwt = _cursor.getString(_cursorIndexOfJwt);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item = new Purchase(_tmpPurchaseToken,_tmpSku,_tmpPurchaseTime,_tmpOrderId,_tmpJwt,_tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
