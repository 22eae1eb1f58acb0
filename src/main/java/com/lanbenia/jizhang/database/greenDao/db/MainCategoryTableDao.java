/*
 * Maps MainCategoryTable entities to rows of MAIN_CATEGORY_TABLE for the greenDAO AbstractDao base
 * class, which calls the hooks below when it inserts, updates, loads or refreshes rows. Every hook
 * uses the same column order, fixed by the Properties ordinals. createTable declares the columns
 * in that order. Both bindValues overloads bind ordinal n to parameter n+1, and both readEntity
 * methods read ordinal n from cursor column offset+n. When the entity has no id, SQLite assigns
 * _id on insert, and updateKeyAfterInsert copies that row id back so later updates find the row.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MAIN_CATEGORY_TABLE".
 * A name is unique per user, book and accounts type, so inserting a duplicate name fails;
 * the pull code and copy() rely on that conflict.
*/
public class MainCategoryTableDao extends AbstractDao<MainCategoryTable, Long> {

    public static final String TABLENAME = "MAIN_CATEGORY_TABLE";

    /**
     * Properties of entity MainCategoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column; readKey, getKey and updateKeyAfterInsert all treat it as
         * the entity's identity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        public final static Property AccountsUUID = new Property(2, String.class, "accountsUUID", false, "ACCOUNTS_UUID");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
        /**
         * NAME, together with USER_ID, ACCOUNTS_UUID and ACCOUNTS_TYPE, forms the unique index
         * built in createTable. Changing any of the four on a stored row can therefore collide
         * with another row.
         */
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property AccountsType = new Property(6, Integer.class, "accountsType", false, "ACCOUNTS_TYPE");
        public final static Property CreateTs = new Property(7, Long.class, "createTs", false, "CREATE_TS");
        public final static Property Weight = new Property(8, Integer.class, "weight", false, "WEIGHT");
    }


    public MainCategoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public MainCategoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the table and on its index, so with ifNotExists true a repeated
        // call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index created after the table rejects an insert or update that repeats all
        // four values (USER_ID, ACCOUNTS_UUID, ACCOUNTS_TYPE, NAME) with none of them NULL. SQLite
        // treats NULLs in a unique index as distinct, so a row with any of the four left null
        // never conflicts.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIN_CATEGORY_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT," + // 1: UUID
                "\"ACCOUNTS_UUID\" TEXT," + // 2: accountsUUID
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"NAME\" TEXT," + // 4: name
                "\"ICON\" TEXT," + // 5: icon
                "\"ACCOUNTS_TYPE\" INTEGER," + // 6: accountsType
                "\"CREATE_TS\" INTEGER," + // 7: createTs
                "\"WEIGHT\" INTEGER);"); // 8: weight
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MAIN_CATEGORY_TABLE_USER_ID_ACCOUNTS_UUID_ACCOUNTS_TYPE_NAME ON \"MAIN_CATEGORY_TABLE\"" +
                " (\"USER_ID\" ASC,\"ACCOUNTS_UUID\" ASC,\"ACCOUNTS_TYPE\" ASC,\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw; the index is dropped along
        // with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIN_CATEGORY_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity, one property per parameter; the
     * SQLiteStatement overload below must keep the same numbering.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MainCategoryTable entity) {
        // A statement can be reused, so old values are cleared first. A null field is then left
        // unbound and stored as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so AUTOINCREMENT supplies the key that
        // updateKeyAfterInsert later stores.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(3, accountsUUID);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        Integer accountsType = entity.getAccountsType();
        // The Integer is widened to long for binding; readEntity narrows it back with getInt.
        if (accountsType != null) {
            stmt.bindLong(7, accountsType);
        }
 
        Long createTs = entity.getCreateTs();
        if (createTs != null) {
            stmt.bindLong(8, createTs);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(9, weight);
        }
    }

    /**
     * Same binding for the framework SQLiteStatement type; a column added to one overload must be
     * added to the other at the same index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MainCategoryTable entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(3, accountsUUID);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }
 
        Integer accountsType = entity.getAccountsType();
        if (accountsType != null) {
            stmt.bindLong(7, accountsType);
        }
 
        Long createTs = entity.getCreateTs();
        if (createTs != null) {
            stmt.bindLong(8, createTs);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(9, weight);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0, turning a NULL _id into null rather than a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from one row, with offset marking where this table's columns start. For
     * example, with offset 3 the name is read from column 7 and weight from column 11; each NULL
     * column becomes a null field.
     */
    @Override
    public MainCategoryTable readEntity(Cursor cursor, int offset) {
        MainCategoryTable entity = new MainCategoryTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountsUUID
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // accountsType
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // createTs
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // weight
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the same positions, so an entity held in
     * memory is refreshed in place.
     */
    @Override
    public void readEntity(Cursor cursor, MainCategoryTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountsUUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccountsType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreateTs(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setWeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /**
     * Receives the row id SQLite assigned on insert; storing it makes hasKey true and points later
     * updates at that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(MainCategoryTable entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MainCategoryTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity, since getId is called on it directly, whereas getKey returns
     * null for null.
     */
    @Override
    public boolean hasKey(MainCategoryTable entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class the entity has setters, which the three-argument
     * readEntity relies on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
