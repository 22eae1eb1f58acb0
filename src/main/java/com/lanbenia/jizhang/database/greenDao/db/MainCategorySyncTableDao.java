/*
 * Maps MainCategorySyncTable entities to rows of MAIN_CATEGORY_SYNC_TABLE and back. The column
 * list, the Properties ordinals, the bind indexes and the cursor offsets all follow one order: id,
 * localId, userId, accountsUUID, UUID, lastVersion, modify. A column at ordinal n is bound at
 * index n + 1 and read at offset + n. Writes go through bindValues and, for new rows,
 * updateKeyAfterInsert; reads go through readKey and readEntity, and every field may be null on
 * both paths.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanbenia.jizhang.main.data.model.db.sync.MainCategorySyncTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MAIN_CATEGORY_SYNC_TABLE".
*/
public class MainCategorySyncTableDao extends AbstractDao<MainCategorySyncTable, Long> {

    /**
     * createTable and dropTable write the same quoted name literally, so a rename must change all
     * three places.
     */
    public static final String TABLENAME = "MAIN_CATEGORY_SYNC_TABLE";

    /**
     * Properties of entity MainCategorySyncTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position and must match the column order in
         * createTable; only Id is the primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalId = new Property(1, Long.class, "localId", false, "LOCAL_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property AccountsUUID = new Property(3, String.class, "accountsUUID", false, "ACCOUNTS_UUID");
        public final static Property UUID = new Property(4, String.class, "UUID", false, "UUID");
        public final static Property LastVersion = new Property(5, Integer.class, "lastVersion", false, "LAST_VERSION");
        public final static Property Modify = new Property(6, Integer.class, "modify", false, "MODIFY");
    }


    public MainCategorySyncTableDao(DaoConfig config) {
        super(config);
    }
    
    public MainCategorySyncTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix goes on the table and on every index, so calling with true
        // on an existing schema creates nothing and raises no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAIN_CATEGORY_SYNC_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_ID\" INTEGER," + // 1: localId
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"ACCOUNTS_UUID\" TEXT," + // 3: accountsUUID
                "\"UUID\" TEXT," + // 4: UUID
                "\"LAST_VERSION\" INTEGER," + // 5: lastVersion
                "\"MODIFY\" INTEGER);"); // 6: modify
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAIN_CATEGORY_SYNC_TABLE_USER_ID ON \"MAIN_CATEGORY_SYNC_TABLE\"" +
                " (\"USER_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAIN_CATEGORY_SYNC_TABLE_ACCOUNTS_UUID ON \"MAIN_CATEGORY_SYNC_TABLE\"" +
                " (\"ACCOUNTS_UUID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAIN_CATEGORY_SYNC_TABLE_UUID ON \"MAIN_CATEGORY_SYNC_TABLE\"" +
                " (\"UUID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAIN_CATEGORY_SYNC_TABLE_LAST_VERSION ON \"MAIN_CATEGORY_SYNC_TABLE\"" +
                " (\"LAST_VERSION\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_MAIN_CATEGORY_SYNC_TABLE_MODIFY ON \"MAIN_CATEGORY_SYNC_TABLE\"" +
                " (\"MODIFY\" ASC);");
        // An insert fails when another row already holds the same non-null LOCAL_ID; SQLite still
        // allows several rows with NULL there.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MAIN_CATEGORY_SYNC_TABLE_LOCAL_ID ON \"MAIN_CATEGORY_SYNC_TABLE\"" +
                " (\"LOCAL_ID\" ASC);");
        // Only the combination must be unique, so the same UUID may appear under two different
        // USER_ID values.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MAIN_CATEGORY_SYNC_TABLE_USER_ID_ACCOUNTS_UUID_UUID ON \"MAIN_CATEGORY_SYNC_TABLE\"" +
                " (\"USER_ID\" ASC,\"ACCOUNTS_UUID\" ASC,\"UUID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIN_CATEGORY_SYNC_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MainCategorySyncTable entity) {
        // Clearing first matters because a statement may be reused: any field left unbound below
        // is then NULL, not the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the INTEGER PRIMARY KEY unbound, so on insert SQLite assigns the next
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(2, localId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(4, accountsUUID);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(5, UUID);
        }
 
        Integer lastVersion = entity.getLastVersion();
        if (lastVersion != null) {
            stmt.bindLong(6, lastVersion);
        }
 
        Integer modify = entity.getModify();
        if (modify != null) {
            stmt.bindLong(7, modify);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but on the plain Android statement; the two
     * must stay identical in order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MainCategorySyncTable entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindLong(2, localId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(4, accountsUUID);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(5, UUID);
        }
 
        Integer lastVersion = entity.getLastVersion();
        if (lastVersion != null) {
            stmt.bindLong(6, lastVersion);
        }
 
        Integer modify = entity.getModify();
        if (modify != null) {
            stmt.bindLong(7, modify);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only this entity's first column; offset lets its columns start later in a wider
        // row, so with offset 7 the id comes from column 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MainCategorySyncTable readEntity(Cursor cursor, int offset) {
        // The isNull checks keep a NULL column as null instead of turning it into a number, and
        // the argument order must match both the entity constructor and the column order.
        MainCategorySyncTable entity = new MainCategorySyncTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // accountsUUID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // UUID
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // lastVersion
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // modify
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MainCategorySyncTable entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting fields to
        // null, so the instance ends up matching the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAccountsUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUUID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastVersion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setModify(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MainCategorySyncTable entity, long rowId) {
        // Stores the row id SQLite returned as the key: an entity inserted with id null that gets
        // row 12 then reports getId() 12, so later updates and deletes find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MainCategorySyncTable entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MainCategorySyncTable entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws a
        // NullPointerException; false means no id is set yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the entity has setters for all of its fields, which the in-place readEntity
        // and updateKeyAfterInsert rely on.
        return true;
    }
    
}
