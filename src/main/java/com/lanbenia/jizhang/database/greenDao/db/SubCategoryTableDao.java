/*
 * Moves SubCategoryTable entities in and out of SUB_CATEGORY_TABLE for the greenDAO AbstractDao
 * base class, which drives the hooks below on insert, update, query and refresh. The eleven
 * columns follow the Properties ordinals everywhere. createTable lists them in that order, both
 * bindValues overloads bind ordinal n to parameter n+1, and both readEntity methods read ordinal n
 * from cursor column offset+n. Each row carries a MAIN_NAME next to its own NAME. The unique index
 * includes MAIN_NAME, so the same NAME may exist under different MAIN_NAME values. New rows get
 * _id from SQLite, and updateKeyAfterInsert writes it back to the entity.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SUB_CATEGORY_TABLE".
 * A name is unique per user, book, accounts type and main category, so inserting a duplicate
 * fails; the pull code and copy() rely on that conflict.
*/
public class SubCategoryTableDao extends AbstractDao<SubCategoryTable, Long> {

    public static final String TABLENAME = "SUB_CATEGORY_TABLE";

    /**
     * Properties of entity SubCategoryTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, the key; readKey, getKey and updateKeyAfterInsert all identify the entity
         * through this column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        public final static Property AccountsUUID = new Property(2, String.class, "accountsUUID", false, "ACCOUNTS_UUID");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
        /**
         * MAIN_NAME is part of the five-column unique index. Changing it on a stored row collides
         * if another row already has the new MAIN_NAME with the same NAME, user, ACCOUNTS_UUID and
         * type.
         */
        public final static Property MainName = new Property(4, String.class, "mainName", false, "MAIN_NAME");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(6, String.class, "icon", false, "ICON");
        public final static Property AccountsType = new Property(7, Integer.class, "accountsType", false, "ACCOUNTS_TYPE");
        /**
         * COUNT is a Long property stored as INTEGER, bound with bindLong and read with getLong,
         * with null kept as NULL.
         */
        public final static Property Count = new Property(8, Long.class, "count", false, "COUNT");
        public final static Property CreateTs = new Property(9, Long.class, "createTs", false, "CREATE_TS");
        public final static Property Weight = new Property(10, Integer.class, "weight", false, "WEIGHT");
    }


    public SubCategoryTableDao(DaoConfig config) {
        super(config);
    }
    
    public SubCategoryTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix is applied to the table and its one index alike, so ifNotExists true lets the
        // method run against an existing schema without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // After the table comes a unique index over USER_ID, ACCOUNTS_UUID, ACCOUNTS_TYPE,
        // MAIN_NAME and NAME. A duplicate needs all five equal with none NULL, since SQLite never
        // treats NULLs as equal in a unique index. For example, NAME x under MAIN_NAME a and NAME
        // x under MAIN_NAME b can coexist for the same user, ACCOUNTS_UUID and type.
        db.execSQL("CREATE TABLE " + constraint + "\"SUB_CATEGORY_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT," + // 1: UUID
                "\"ACCOUNTS_UUID\" TEXT," + // 2: accountsUUID
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"MAIN_NAME\" TEXT," + // 4: mainName
                "\"NAME\" TEXT," + // 5: name
                "\"ICON\" TEXT," + // 6: icon
                "\"ACCOUNTS_TYPE\" INTEGER," + // 7: accountsType
                "\"COUNT\" INTEGER," + // 8: count
                "\"CREATE_TS\" INTEGER," + // 9: createTs
                "\"WEIGHT\" INTEGER);"); // 10: weight
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SUB_CATEGORY_TABLE_USER_ID_ACCOUNTS_UUID_ACCOUNTS_TYPE_MAIN_NAME_NAME ON \"SUB_CATEGORY_TABLE\"" +
                " (\"USER_ID\" ASC,\"ACCOUNTS_UUID\" ASC,\"ACCOUNTS_TYPE\" ASC,\"MAIN_NAME\" ASC,\"NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // A missing table makes execSQL throw unless ifExists is true; the index is dropped
        // together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUB_CATEGORY_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Binds the eleven properties in ordinal order, ordinal n at parameter n+1, so weight lands at
     * parameter 11.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SubCategoryTable entity) {
        // Old values are cleared first. A null field is then left unbound and stored as NULL
        // rather than inheriting the value of the previous entity bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Without an id, _id is not bound and AUTOINCREMENT supplies one on insert.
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
 
        String mainName = entity.getMainName();
        if (mainName != null) {
            stmt.bindString(5, mainName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
 
        Integer accountsType = entity.getAccountsType();
        // accountsType is an Integer widened to long here; readEntity reads it back with getInt.
        if (accountsType != null) {
            stmt.bindLong(8, accountsType);
        }
 
        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(9, count);
        }
 
        Long createTs = entity.getCreateTs();
        if (createTs != null) {
            stmt.bindLong(10, createTs);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(11, weight);
        }
    }

    /**
     * The same eleven bindings for SQLiteStatement; parameter numbers must stay identical to the
     * overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SubCategoryTable entity) {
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
 
        String mainName = entity.getMainName();
        if (mainName != null) {
            stmt.bindString(5, mainName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
 
        Integer accountsType = entity.getAccountsType();
        if (accountsType != null) {
            stmt.bindLong(8, accountsType);
        }
 
        Long count = entity.getCount();
        if (count != null) {
            stmt.bindLong(9, count);
        }
 
        Long createTs = entity.getCreateTs();
        if (createTs != null) {
            stmt.bindLong(10, createTs);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(11, weight);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key only, from offset+0; NULL gives null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Creates an entity from one row, reading eleven columns starting at offset. With offset 2,
     * mainName is read from column 6 and weight from column 12; NULL columns become null fields.
     */
    @Override
    public SubCategoryTable readEntity(Cursor cursor, int offset) {
        SubCategoryTable entity = new SubCategoryTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountsUUID
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mainName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // accountsType
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // count
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // createTs
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // weight
        );
        return entity;
    }
     
    /**
     * Writes every column at the same positions into an existing instance, overwriting all eleven
     * fields so the entity is refreshed in place.
     */
    @Override
    public void readEntity(Cursor cursor, SubCategoryTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountsUUID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMainName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccountsType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCount(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCreateTs(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setWeight(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /**
     * Stores the row id assigned on insert in the entity and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(SubCategoryTable entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity as well as for one with no id yet.
     */
    @Override
    public Long getKey(SubCategoryTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id; the entity itself must not be null, since getId is called on
     * it directly.
     */
    @Override
    public boolean hasKey(SubCategoryTable entity) {
        return entity.getId() != null;
    }

    /**
     * True tells the base class that entities can be changed in place, which the three-argument
     * readEntity depends on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
