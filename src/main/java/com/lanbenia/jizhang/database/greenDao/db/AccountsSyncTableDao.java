/*
 * Maps AccountsSyncTable objects to and from rows of ACCOUNTS_SYNC_TABLE through greenDAO.
 * createTable builds the table and its indexes, the two bindValues methods write an entity's
 * fields into a prepared statement, and the readEntity methods build or refill an entity from a
 * cursor. Each column keeps one fixed position across Properties, the CREATE statement, the binds
 * and the reads, so all four must change together. The unique indexes let the database reject a
 * second sync row for the same local row, or for the same user, UUID and book.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ACCOUNTS_SYNC_TABLE".
 * One sync row per LOCAL_ID, as every lookup by localId assumes.
 * Unlike the category sync tables, UUID comes before ACCOUNTS_UUID here.
*/
public class AccountsSyncTableDao extends AbstractDao<AccountsSyncTable, Long> {

    public static final String TABLENAME = "ACCOUNTS_SYNC_TABLE";

    /**
     * Properties of entity AccountsSyncTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position: it is the cursor offset used in
         * readEntity, and one less than the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalId = new Property(1, Long.class, "localId", false, "LOCAL_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property UUID = new Property(3, String.class, "UUID", false, "UUID");
        public final static Property AccountsUUID = new Property(4, String.class, "accountsUUID", false, "ACCOUNTS_UUID");
        public final static Property LastVersion = new Property(5, Integer.class, "lastVersion", false, "LAST_VERSION");
        public final static Property Modify = new Property(6, Integer.class, "modify", false, "MODIFY");
    }


    public AccountsSyncTableDao(DaoConfig config) {
        super(config);
    }
    
    public AccountsSyncTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, every statement below skips a table or index that already exists,
        // so OpenHelper.onUpgrade can run this on a database that already has data.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNTS_SYNC_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_ID\" INTEGER," + // 1: localId
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"UUID\" TEXT," + // 3: UUID
                "\"ACCOUNTS_UUID\" TEXT," + // 4: accountsUUID
                "\"LAST_VERSION\" INTEGER," + // 5: lastVersion
                "\"MODIFY\" INTEGER);"); // 6: modify
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_SYNC_TABLE_USER_ID ON \"ACCOUNTS_SYNC_TABLE\"" +
                " (\"USER_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_SYNC_TABLE_UUID ON \"ACCOUNTS_SYNC_TABLE\"" +
                " (\"UUID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_SYNC_TABLE_ACCOUNTS_UUID ON \"ACCOUNTS_SYNC_TABLE\"" +
                " (\"ACCOUNTS_UUID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_SYNC_TABLE_LAST_VERSION ON \"ACCOUNTS_SYNC_TABLE\"" +
                " (\"LAST_VERSION\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_SYNC_TABLE_MODIFY ON \"ACCOUNTS_SYNC_TABLE\"" +
                " (\"MODIFY\" ASC);");
        // Inserting a second row whose LOCAL_ID is already present fails with a constraint error
        // instead of adding a duplicate.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ACCOUNTS_SYNC_TABLE_LOCAL_ID ON \"ACCOUNTS_SYNC_TABLE\"" +
                " (\"LOCAL_ID\" ASC);");
        // SQLite treats NULLs as distinct in a unique index, so rows with a null UUID or
        // ACCOUNTS_UUID never clash here. For example, two rows with user 5, a null UUID and the
        // same book are both accepted.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ACCOUNTS_SYNC_TABLE_USER_ID_UUID_ACCOUNTS_UUID ON \"ACCOUNTS_SYNC_TABLE\"" +
                " (\"USER_ID\" ASC,\"UUID\" ASC,\"ACCOUNTS_UUID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNTS_SYNC_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountsSyncTable entity) {
        // One statement is reused for many entities. Clearing it first leaves each null field
        // unbound, which SQLite stores as NULL, so the previous entity's value cannot carry over.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so column 0 (_id) binds at index 1 and column 6 (MODIFY)
            // binds at index 7.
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
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(4, UUID);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(5, accountsUUID);
        }
 
        Integer lastVersion = entity.getLastVersion();
        if (lastVersion != null) {
            // Integer fields are widened to long for binding and are read back with getInt.
            stmt.bindLong(6, lastVersion);
        }
 
        Integer modify = entity.getModify();
        if (modify != null) {
            stmt.bindLong(7, modify);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountsSyncTable entity) {
        // Same binding as the DatabaseStatement overload, but for a raw SQLiteStatement; the two
        // must stay in step.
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
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(4, UUID);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(5, accountsUUID);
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
        // offset is where this entity's columns start in the cursor; it is not 0 when a query
        // returns other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AccountsSyncTable readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL in the database becomes null here
        // rather than 0.
        AccountsSyncTable entity = new AccountsSyncTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // UUID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // accountsUUID
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // lastVersion
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // modify
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AccountsSyncTable entity, int offset) {
        // Refills an existing object in place, so every field is overwritten, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountsUUID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastVersion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setModify(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AccountsSyncTable entity, long rowId) {
        // For an INTEGER PRIMARY KEY, the row id SQLite returns is the _id value, so it is copied
        // back into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AccountsSyncTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountsSyncTable entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }
    
}
