/*
 * Stores and reads IconEntry rows in the Widget table through Room. The constructor builds the
 * insert and update adapters and four shared statements once, and the methods reuse them on each
 * call. Each write method checks the transaction rule, opens a transaction, runs one statement,
 * marks it successful and ends it. A shared statement is handed back for reuse only after the
 * transaction ends. Each read method binds a pooled query, maps the cursor rows, then closes the
 * cursor and releases the query in a finally block.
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
import androidx.sqlite.db.SupportSQLiteStatement;

public final class WidgetDaoImpl implements WidgetDao {
    /**
     * All adapters and statements below are tied to this database, and every method runs its SQL
     * against it.
     */
    private final RoomDatabase __db;
    /**
     * Binds all twelve IconEntry fields into the INSERT; insert() uses it.
     */
    private final EntityInsertionAdapter<IconEntry> __insertionAdapterOfWidget;
    /**
     * Binds the same twelve fields plus the id again for the WHERE clause; update() uses it.
     */
    private final EntityDeletionOrUpdateAdapter<IconEntry> __updateAdapterOfWidget;
    /**
     * Built once in the constructor, so acquiring the same compiled statement on later calls
     * avoids preparing the SQL again.
     */
    private final SharedSQLiteStatement __updateHeightStatement;
    private final SharedSQLiteStatement __updateAlignmentStatement;
    private final SharedSQLiteStatement __deleteByIdStatement;
    private final SharedSQLiteStatement __deleteAllStatement;

    public WidgetDaoImpl(final RoomDatabase db) {
        this.__db = db;
        __insertionAdapterOfWidget = new EntityInsertionAdapter<IconEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entry with id 0 is written with a
                // NULL key while any other id is stored as given. OR ABORT makes a constraint
                // conflict fail the statement instead of replacing the row.
                return "INSERT OR ABORT INTO `Widget` (`id`,`package_name`,`class_name`,`user`,`time_stamp`,`widget_id`,`label`,`normalized_label`,`width`,`height`,`alignment`,`flags`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, IconEntry value) {
                // Parameter indexes are 1-based and follow the column list in createQuery, so
                // adding or reordering a column means changing both places together.
                statement.bindLong(1, value.getId());
                // Nullable strings take bindNull rather than passing null to bindString.
                if (value.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPackageName());
                }
                if (value.getClassName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getClassName());
                }
                // The long and int fields are bound without null checks because the getters return
                // primitives.
                statement.bindLong(4, value.getUser());
                statement.bindLong(5, value.getTimeStamp());
                statement.bindLong(6, value.getWidgetId());
                if (value.getLabel() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getLabel());
                }
                if (value.getNormalizedLabel() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getNormalizedLabel());
                }
                statement.bindLong(9, value.getWidth());
                statement.bindLong(10, value.getHeight());
                statement.bindLong(11, value.getAlignment());
                statement.bindLong(12, value.getFlags());
            }
        };
        __updateAdapterOfWidget = new EntityDeletionOrUpdateAdapter<IconEntry>(db) {
            @Override
            public String createQuery() {
                // SET `id` = ? writes the id back with the same value as the WHERE key, so the row
                // keeps its key. A missing id matches no row and fails nothing.
                return "UPDATE OR ABORT `Widget` SET `id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`time_stamp` = ?,`widget_id` = ?,`label` = ?,`normalized_label` = ?,`width` = ?,`height` = ?,`alignment` = ?,`flags` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, IconEntry value) {
                statement.bindLong(1, value.getId());
                if (value.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getPackageName());
                }
                if (value.getClassName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getClassName());
                }
                statement.bindLong(4, value.getUser());
                statement.bindLong(5, value.getTimeStamp());
                statement.bindLong(6, value.getWidgetId());
                if (value.getLabel() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getLabel());
                }
                if (value.getNormalizedLabel() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getNormalizedLabel());
                }
                statement.bindLong(9, value.getWidth());
                statement.bindLong(10, value.getHeight());
                statement.bindLong(11, value.getAlignment());
                statement.bindLong(12, value.getFlags());
                // The thirteenth parameter is the WHERE key, which repeats the id bound as
                // parameter 1.
                statement.bindLong(13, value.getId());
            }
        };
        __updateHeightStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new height and parameter 2 the row id; updateHeight binds
                // them in that order.
                return "UPDATE Widget SET height = (?) WHERE id = (?)";
            }
        };
        __updateAlignmentStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE Widget SET alignment = (?) WHERE id = (?)";
            }
        };
        __deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM Widget WHERE id = (?)";
            }
        };
        __deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause this removes every row in the table.
                return "DELETE FROM Widget ";
            }
        };
    }

    @Override
    public IconEntry[] getAll() {
        final String _sql = "SELECT * FROM Widget";
        // The 0 is the number of bind arguments; the pooled query is released in the finally
        // block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is used directly and not copied; null means no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name once before the loop, so the order of SELECT * columns
            // does not affect the mapping.
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndex(_cursor, "package_name");
            final int _cursorIndexOfClassName = CursorUtil.getColumnIndex(_cursor, "class_name");
            final int _cursorIndexOfUser = CursorUtil.getColumnIndex(_cursor, "user");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndex(_cursor, "time_stamp");
            final int _cursorIndexOfWidgetId = CursorUtil.getColumnIndex(_cursor, "widget_id");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndex(_cursor, "label");
            final int _cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndex(_cursor, "normalized_label");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndex(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndex(_cursor, "height");
            final int _cursorIndexOfAlignment = CursorUtil.getColumnIndex(_cursor, "alignment");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndex(_cursor, "flags");
            // The array is sized from the row count, so an empty table gives a zero-length array,
            // not null.
            final IconEntry[] _result = new IconEntry[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpClassName;
                _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
                final long _tmpUser;
                _tmpUser = _cursor.getLong(_cursorIndexOfUser);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                final int _tmpWidgetId;
                _tmpWidgetId = _cursor.getInt(_cursorIndexOfWidgetId);
                final String _tmpLabel;
                _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
                final String _tmpNormalizedLabel;
                _tmpNormalizedLabel = _cursor.getString(_cursorIndexOfNormalizedLabel);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                final int _tmpAlignment;
                _tmpAlignment = _cursor.getInt(_cursorIndexOfAlignment);
                final int _tmpFlags;
                _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                // Argument order must match the IconEntry constructor; swapping two int fields
                // such as width and height would compile and still store them wrong.
                final IconEntry _item = new IconEntry(_tmpId,_tmpPackageName,_tmpClassName,_tmpUser,_tmpTimeStamp,_tmpWidgetId,_tmpLabel,_tmpNormalizedLabel,_tmpWidth,_tmpHeight,_tmpAlignment,_tmpFlags);
                _result[_index] = _item;
                _index ++;
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor never stays open and the query goes
            // back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(IconEntry iconEntry) {
        // Room throws here if a blocking call is made from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the UPDATE for this entry, matching the row by its id.
            __updateAdapterOfWidget.handle(iconEntry);
            // Only a marked transaction commits in endTransaction; if handle throws, this line is
            // skipped and the change rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released after
        // endTransaction so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __deleteAllStatement.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction so the statement is not reused while the delete
            // is still uncommitted.
            __deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public int[] getIdsByPackageAndUser(String packageName, long user) {
        final String _sql = "SELECT id FROM Widget WHERE package_name = (?) AND user = (?)";
        // Two bind arguments: the package name, then the user.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null package name is bound as NULL, and package_name = NULL is never true in SQL, so
        // the result is an empty array rather than the rows with a NULL package.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, user);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int[] _result = new int[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                // Column 0 is the only column selected, the id.
                final int _item = _cursor.getInt(0);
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
    public void updateAlignment(int id, int alignment) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __updateAlignmentStatement.acquire();
        int _argIndex = 1;
        // Alignment fills the SET placeholder (1) and id fills the WHERE placeholder (2), matching
        // the statement text.
        _stmt.bindLong(_argIndex, alignment);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // The count of changed rows is discarded, so an unknown id silently changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateAlignmentStatement.release(_stmt);
        }
    }

    @Override
    public void updateHeight(int id, int height) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __updateHeightStatement.acquire();
        int _argIndex = 1;
        // Same binding order as updateAlignment: height first, then id.
        _stmt.bindLong(_argIndex, height);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateHeightStatement.release(_stmt);
        }
    }

    @Override
    public Integer getIdByTimeStamp(long timeStamp) {
        // Rows with the same time_stamp are not ruled out by the query; only the first row the
        // cursor returns is read.
        final String _sql = "SELECT id FROM Widget WHERE time_stamp = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeStamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            // No matching row gives null; for example, a timeStamp that no row has returns null
            // rather than 0.
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                // A NULL id in the matched row also returns null, so callers cannot tell it apart
                // from no match.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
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
    public void insert(IconEntry iconEntry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A constraint conflict under OR ABORT throws here, setTransactionSuccessful is
            // skipped, and the insert rolls back.
            __insertionAdapterOfWidget.insert(iconEntry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteById(int id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteByIdStatement.acquire();
        int _argIndex = 1;
        // The id is the only parameter; an id with no row deletes nothing and raises no error.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteByIdStatement.release(_stmt);
        }
    }
}
