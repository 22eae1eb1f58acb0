/*
 * Maps UserAccountsTable entities to rows of the USER_ACCOUNTS_TABLE SQLite table through
 * greenDAO's AbstractDao, keyed by a Long id stored in the "_id" column. createTable and dropTable
 * manage the schema. bindValues writes an entity's six fields into statement parameters 1 to 6,
 * and readKey and the two readEntity methods read the same six columns back from a cursor,
 * starting at a given offset. Column order is shared by Properties, the CREATE TABLE text, the
 * bind indexes and the cursor offsets, so all four must change together. After an insert,
 * updateKeyAfterInsert copies the new SQLite row id into the entity.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_ACCOUNTS_TABLE".
*/
public class UserAccountsTableDao extends AbstractDao<UserAccountsTable, Long> {

    /**
     * The same quoted name is hard-coded in createTable and dropTable, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "USER_ACCOUNTS_TABLE";

    /**
     * Properties of entity UserAccountsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. readEntity reads column offset
         * plus ordinal, and bindValues binds parameter ordinal plus one, so Id is column 0 and
         * parameter 1. Only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property UserId = new Property(4, Long.class, "userId", false, "USER_ID");
        public final static Property CreateTs = new Property(5, Long.class, "createTs", false, "CREATE_TS");
    }


    public UserAccountsTableDao(DaoConfig config) {
        super(config);
    }
    
    public UserAccountsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, every statement below gets "IF NOT EXISTS ", so calling
        // createTable on an existing schema leaves the table and its three indexes in place
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting an entity whose id is null
        // leaves parameter 1 unbound and SQLite assigns a new row id.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ACCOUNTS_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT," + // 1: UUID
                "\"NAME\" TEXT," + // 2: name
                "\"COVER\" TEXT," + // 3: cover
                "\"USER_ID\" INTEGER," + // 4: userId
                "\"CREATE_TS\" INTEGER);"); // 5: createTs
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_ACCOUNTS_TABLE_UUID ON \"USER_ACCOUNTS_TABLE\"" +
                " (\"UUID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_USER_ACCOUNTS_TABLE_USER_ID ON \"USER_ACCOUNTS_TABLE\"" +
                " (\"USER_ID\" ASC);");
        // The unique index rejects a second row with the same USER_ID and UUID pair. SQLite treats
        // NULLs as distinct in unique indexes, so rows with a null UUID or user id are not blocked
        // by it.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USER_ACCOUNTS_TABLE_USER_ID_UUID ON \"USER_ACCOUNTS_TABLE\"" +
                " (\"USER_ID\" ASC,\"UUID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false and the table is absent, execSQL fails rather than doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ACCOUNTS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAccountsTable entity) {
        // Null fields are skipped rather than bound, so clearing first is what makes them NULL.
        // Without it, a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }
 
        Long createTs = entity.getCreateTs();
        if (createTs != null) {
            stmt.bindLong(6, createTs);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for a raw Android SQLiteStatement. Both
     * must keep identical index order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAccountsTable entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(5, userId);
        }
 
        Long createTs = entity.getCreateTs();
        if (createTs != null) {
            stmt.bindLong(6, createTs);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset plus 0. The isNull check turns a NULL column into a null Long
        // instead of a primitive value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserAccountsTable readEntity(Cursor cursor, int offset) {
        // Builds a new entity from six consecutive columns starting at offset. For example, with
        // offset 3 the id comes from column 3 and createTs from column 8.
        UserAccountsTable entity = new UserAccountsTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // userId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // createTs
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserAccountsTable entity, int offset) {
        // Overwrites every field of an existing entity in place, and sets a field to null wherever
        // its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCreateTs(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserAccountsTable entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it makes hasKey true afterwards, so
        // later updates and deletes can address the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserAccountsTable entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UserAccountsTable entity) {
        // Unlike getKey, this dereferences entity directly, so a null entity throws
        // NullPointerException. An entity whose id is still null returns false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao accept update calls for this entity type.
        return true;
    }
    
}
