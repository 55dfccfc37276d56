/*
 * Stores feed slots in the Feed table and contextual profiles in the ContextualProfile table on
 * top of a Room database. The constructor builds insertion adapters and shared delete statements
 * once, and every write method reuses them inside its own transaction, which commits only if the
 * statement finishes without throwing. Reads take a pooled RoomSQLiteQuery, bind its arguments,
 * copy each cursor row into an ItemSlot, FeedItemKey or ContextualProfile, then close the cursor
 * and release the query in a finally block. Two methods wrap logic inherited from FeedProfileDao
 * in a transaction so that its steps commit or roll back together.
 */
package app.purchase;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.FeedItemKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the abstract data access methods of FeedProfileDao. All state is the database handle
 * and the statement objects compiled against it, so one instance is bound to one database for its
 * lifetime.
 */
public final class FeedProfileDaoImpl
extends FeedProfileDao {
    private final androidx.room.RoomDatabase database;
    /**
     * Writes ItemSlot rows with INSERT OR REPLACE, so a row that clashes with an existing unique
     * key replaces it instead of failing.
     */
    private final androidx.room.EntityInsertionAdapter<ItemSlot> feedInsertionAdapter;
    /**
     * Writes ContextualProfile rows. insertProfile uses it to return the new SQLite row id.
     */
    private final androidx.room.EntityInsertionAdapter<ContextualProfile> profileInsertionAdapter;
    /**
     * The three SharedSQLiteStatement fields are compiled once and lent out by acquire(). Each
     * caller must hand its statement back with release(), which is why every delete method
     * releases in its finally block.
     */
    private final androidx.room.SharedSQLiteStatement deleteFeedItemStatement;
    private final androidx.room.SharedSQLiteStatement deleteAllFeedStatement;
    private final androidx.room.SharedSQLiteStatement deleteProfileStatement;

    public FeedProfileDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        this.feedInsertionAdapter = new androidx.room.EntityInsertionAdapter<ItemSlot>(database){

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Feed` (`id`,`type`,`item_index`,`item_id`,`item_type`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ItemSlot itemSlot) {
                statement.bindLong(1, itemSlot.getId());
                statement.bindLong(2, itemSlot.getType());
                statement.bindLong(3, itemSlot.getItemIndex());
                FeedItemKey itemKey = itemSlot.getItemKey();
                // An absent item key is stored as NULL in both item_id and item_type. getFeedItems
                // turns a row where both are NULL back into a null key, so a slot survives the
                // round trip unchanged.
                if (itemKey != null) {
                    statement.bindLong(4, itemKey.getId());
                    statement.bindLong(5, itemKey.getType());
                } else {
                    statement.bindNull(4);
                    statement.bindNull(5);
                }
            }
        };
        this.profileInsertionAdapter = new androidx.room.EntityInsertionAdapter<ContextualProfile>(database){

            @Override
            public String createQuery() {
                // nullif(?, 0) stores a feed type of 0 as NULL instead of 0. Any other value is
                // stored as given, for example 3 stays 3.
                return "INSERT OR REPLACE INTO `ContextualProfile` (`feed_type`,`uuid`,`flags`,`creation_time`,`last_trigger_time`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ContextualProfile contextualProfile) {
                statement.bindLong(1, contextualProfile.getFeedType());
                // A null uuid is bound as SQL NULL, because binding a null string is not accepted.
                if (contextualProfile.getUuid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, contextualProfile.getUuid());
                }
                statement.bindLong(3, contextualProfile.getFlags());
                statement.bindLong(4, contextualProfile.getCreationTime());
                statement.bindLong(5, contextualProfile.getLastTriggerTime());
            }
        };
        this.deleteFeedItemStatement = new androidx.room.SharedSQLiteStatement(database){

            @Override
            public String createQuery() {
                // Removes exactly the rows matching both id and type. deleteFeedItems covers the
                // case of many ids with one type.
                return "DELETE FROM Feed WHERE id = (?) AND type = (?)";
            }
        };
        this.deleteAllFeedStatement = new androidx.room.SharedSQLiteStatement(database){

            @Override
            public String createQuery() {
                return "DELETE FROM Feed";
            }
        };
        this.deleteProfileStatement = new androidx.room.SharedSQLiteStatement(database){

            @Override
            public String createQuery() {
                return "DELETE FROM ContextualProfile WHERE uuid = (?)";
            }
        };
    }

    @Override
    public void insertFeedItems(List<ItemSlot> list) {
        // Every ItemSlot in the list is written inside one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.feedInsertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ContextualProfile> getAllProfiles() {
        ContextualProfile contextualProfile;
        String uuid;
        // The second argument is the number of bind arguments, here 0. The query comes from a pool
        // and must be released after the cursor is done, which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ContextualProfile", 0);
        this.database.assertNotSuspendingTransaction();
        // false asks Room not to copy the cursor into memory first, and null means the query
        // cannot be cancelled.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int feedTypeIndex = CursorUtil.getColumnIndex(cursor, "feed_type");
            int uuidIndex = CursorUtil.getColumnIndex(cursor, "uuid");
            int flagsIndex = CursorUtil.getColumnIndex(cursor, "flags");
            int creationTimeIndex = CursorUtil.getColumnIndex(cursor, "creation_time");
            int lastTriggerTimeIndex = CursorUtil.getColumnIndex(cursor, "last_trigger_time");
            // The cursor's row count sizes the list up front. An empty table gives an empty list,
            // never null.
            ArrayList<ContextualProfile> profiles = new ArrayList<ContextualProfile>(cursor.getCount());
            while (cursor.moveToNext()) {
                int feedType = cursor.getInt(feedTypeIndex);
                uuid = cursor.getString(uuidIndex);
                int flags = cursor.getInt(flagsIndex);
                long creationTime = cursor.getLong(creationTimeIndex);
                long lastTriggerTime = cursor.getLong(lastTriggerTimeIndex);
                contextualProfile = new ContextualProfile(feedType, uuid, flags, creationTime, lastTriggerTime);
                profiles.add(contextualProfile);
            }
            return profiles;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public ItemSlot[] getFeedItems(int type) {
        FeedItemKey itemKey;
        // Rows come back ordered by id, then by item_index, so the slots of one id are contiguous
        // and in position order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Feed WHERE type = (?) ORDER BY id, item_index", 1);
        query.bindLong(1, type);
        this.database.assertNotSuspendingTransaction();
        ItemSlot[] slots = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "id");
            int typeIndex = CursorUtil.getColumnIndex(cursor, "type");
            int itemIndexIndex = CursorUtil.getColumnIndex(cursor, "item_index");
            int itemIdIndex = CursorUtil.getColumnIndex(cursor, "item_id");
            int itemTypeIndex = CursorUtil.getColumnIndex(cursor, "item_type");
            // The array is sized from the row count and filled in cursor order, so position always
            // stays below its length. No matching rows yields a zero-length array.
            slots = new ItemSlot[cursor.getCount()];
            int position = 0;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                int slotType = cursor.getInt(typeIndex);
                int itemIndex = cursor.getInt(itemIndexIndex);
                itemKey = null;
                // a key is only present when at least one of its columns is set
                if (!cursor.isNull(itemIdIndex) || !cursor.isNull(itemTypeIndex)) {
                    int itemId = cursor.getInt(itemIdIndex);
                    int itemType = cursor.getInt(itemTypeIndex);
                    itemKey = new FeedItemKey(itemId, itemType);
                }
                // The ItemSlot constructor takes the key before the item index, which differs from
                // the column order used when binding.
                slots[position] = new ItemSlot(id, slotType, itemKey, itemIndex);
                ++position;
            }
            return slots;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void replaceItemInfo(int id, int type, ItemInfo itemInfo) {
        // Runs the base class logic in one transaction. If it throws, the catch ends the
        // transaction before rethrowing. Because setTransactionSuccessful was never reached, its
        // writes are rolled back. On success the transaction is ended after the try and commits.
        this.database.beginTransaction();
        try {
            super.replaceItemInfo(id, type, itemInfo);
            this.database.setTransactionSuccessful();
        }
        catch (Throwable throwable) {
            this.database.endTransaction();
            throw throwable;
        }
        this.database.endTransaction();
    }

    @Override
    public void deleteFeedItems(List<Integer> ids, int type) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        // The id list has a different length on each call, so the SQL is built per call rather
        // than taken from a shared statement. For ids [4, 7, 9] the text becomes DELETE FROM Feed
        // WHERE id IN (?,?,?) AND type = (?).
        stringBuilder.append("DELETE FROM Feed WHERE id IN (");
        int size = ids.size();
        StringUtil.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(") AND type = (");
        stringBuilder.append("?");
        stringBuilder.append(")");
        SupportSQLiteStatement statement = this.database.compileStatement(stringBuilder.toString());
        // SQLite bind indexes start at 1. After the loop every id has taken one index, which is
        // why the type goes at size + 1. In the three-id example that is index 4.
        int argIndex = 1;
        for (Integer id : ids) {
            // A null element is bound as SQL NULL. Because id IN (...) never matches NULL, such an
            // element removes nothing.
            if (id == null) {
                statement.bindNull(argIndex);
            } else {
                statement.bindLong(argIndex, id);
            }
            ++argIndex;
        }
        statement.bindLong(size + 1, type);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertFeedItem(ItemSlot slot) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Single-row form of insertFeedItems, with the same replace-on-conflict behaviour and
            // its own transaction.
            this.feedInsertionAdapter.insert(slot);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertProfile(ContextualProfile contextualProfile) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The id is read inside the transaction and returned only after it is marked
            // successful. If the insert throws, nothing is returned and the row is rolled back.
            long rowId = this.profileInsertionAdapter.insertAndReturnId(contextualProfile);
            this.database.setTransactionSuccessful();
            return rowId;
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<FeedItemKey> getFeedItemKeys(int id, int type) {
        // The columns are aliased to id and type so the index lookups below can use those names.
        // Rows are ordered by item_index, so the list follows slot position within the given id
        // and type.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT item_id as id, item_type as type FROM Feed WHERE id = (?) AND type = (?) ORDER BY item_index", 2);
        query.bindLong(1, id);
        query.bindLong(2, type);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "id");
            int typeIndex = CursorUtil.getColumnIndex(cursor, "type");
            ArrayList<FeedItemKey> keys = new ArrayList<FeedItemKey>(cursor.getCount());
            // Unlike getFeedItems, every matching row becomes a FeedItemKey, with no check for
            // NULL item columns.
            while (cursor.moveToNext()) {
                int itemId = cursor.getInt(idIndex);
                int itemType = cursor.getInt(typeIndex);
                FeedItemKey itemKey = new FeedItemKey(itemId, itemType);
                keys.add(itemKey);
            }
            return keys;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void replaceEntries(int id, int type, List<? extends ItemInfo> list) {
        // Same commit-or-roll-back wrapping as replaceItemInfo, written with finally. The
        // inherited logic therefore runs as a single unit.
        this.database.beginTransaction();
        try {
            super.replaceEntries(id, type, list);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteFeedItem(int id, int type) {
        this.database.assertNotSuspendingTransaction();
        // The acquired statement keeps its bindings until it is released. Both arguments are
        // rebound on each call before it runs.
        SupportSQLiteStatement statement = this.deleteFeedItemStatement.acquire();
        statement.bindLong(1, id);
        statement.bindLong(2, type);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            // Released after the transaction ends, whether or not the delete threw, so the shared
            // statement goes back for the next caller.
            this.deleteFeedItemStatement.release(statement);
        }
    }

    @Override
    public void deleteProfile(String uuid) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteProfileStatement.acquire();
        // A null uuid binds SQL NULL. Since uuid = NULL is never true in SQL, that call deletes no
        // rows.
        if (uuid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, uuid);
        }
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            this.deleteProfileStatement.release(statement);
        }
    }

    @Override
    public ContextualProfile getProfileByUuid(String uuid) {
        // Looks up a single profile by uuid. A null uuid binds NULL, which matches no row, so the
        // method returns null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ContextualProfile WHERE uuid = (?)", 1);
        if (uuid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, uuid);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int feedTypeIndex = CursorUtil.getColumnIndex(cursor, "feed_type");
            int uuidIndex = CursorUtil.getColumnIndex(cursor, "uuid");
            int flagsIndex = CursorUtil.getColumnIndex(cursor, "flags");
            int creationTimeIndex = CursorUtil.getColumnIndex(cursor, "creation_time");
            int lastTriggerTimeIndex = CursorUtil.getColumnIndex(cursor, "last_trigger_time");
            ContextualProfile profile = null;
            // Only the first row is read. If no row matches, profile stays null and null is
            // returned.
            if (cursor.moveToFirst()) {
                int feedType = cursor.getInt(feedTypeIndex);
                String profileUuid = cursor.getString(uuidIndex);
                int flags = cursor.getInt(flagsIndex);
                long creationTime = cursor.getLong(creationTimeIndex);
                long lastTriggerTime = cursor.getLong(lastTriggerTimeIndex);
                profile = new ContextualProfile(feedType, profileUuid, flags, creationTime, lastTriggerTime);
            }
            return profile;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteAllFeedItems() {
        this.database.assertNotSuspendingTransaction();
        // Clears the whole Feed table in one statement inside a transaction. The ContextualProfile
        // table is left as it is.
        SupportSQLiteStatement statement = this.deleteAllFeedStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            this.deleteAllFeedStatement.release(statement);
        }
    }

    @Override
    public List<ContextualProfile> getActiveProfiles() {
        ContextualProfile contextualProfile;
        String uuid;
        // In SQLite, & binds tighter than !=, so the filter keeps rows whose flags have the lowest
        // bit set. For example, flags 5 passes and flags 4 does not. Rows are returned most recent
        // last_trigger_time first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ContextualProfile WHERE flags & 1 != 0 ORDER BY last_trigger_time DESC", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int feedTypeIndex = CursorUtil.getColumnIndex(cursor, "feed_type");
            int uuidIndex = CursorUtil.getColumnIndex(cursor, "uuid");
            int flagsIndex = CursorUtil.getColumnIndex(cursor, "flags");
            int creationTimeIndex = CursorUtil.getColumnIndex(cursor, "creation_time");
            int lastTriggerTimeIndex = CursorUtil.getColumnIndex(cursor, "last_trigger_time");
            // Same row-to-object copy as getAllProfiles. Only the filter and the ordering of the
            // query differ.
            ArrayList<ContextualProfile> profiles = new ArrayList<ContextualProfile>(cursor.getCount());
            while (cursor.moveToNext()) {
                int feedType = cursor.getInt(feedTypeIndex);
                uuid = cursor.getString(uuidIndex);
                int flags = cursor.getInt(flagsIndex);
                long creationTime = cursor.getLong(creationTimeIndex);
                long lastTriggerTime = cursor.getLong(lastTriggerTimeIndex);
                contextualProfile = new ContextualProfile(feedType, uuid, flags, creationTime, lastTriggerTime);
                profiles.add(contextualProfile);
            }
            return profiles;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
}
