/*
 * Stores the entries of ACCOUNTS_TABLE through greenDAO and reads them back. Each row holds its
 * own UUID, the owning user and book UUID, a type code, main and sub category names, two
 * timestamps, a price and a remark. createTable sets up the table and three plain indexes. The two
 * bindValues overloads write an entity's fields into a prepared statement, and the readEntity pair
 * turns a cursor row back into an entity. Properties, the CREATE column order, the bind indexes
 * and the cursor offsets all share one numbering from 0 to 10, so a column added or moved in one
 * place has to be changed in all of them.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lanbenia.jizhang.main.data.model.db.AccountsTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ACCOUNTS_TABLE".
 * Entries point to their categories by name, so the indexes here are plain ones for lookups.
*/
public class AccountsTableDao extends AbstractDao<AccountsTable, Long> {

    public static final String TABLENAME = "ACCOUNTS_TABLE";

    /**
     * Properties of entity AccountsTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 to 10 here match the CREATE column order and the cursor offsets in
         * readEntity; the bind index is always one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UUID = new Property(1, String.class, "UUID", false, "UUID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property AccountsUUID = new Property(3, String.class, "accountsUUID", false, "ACCOUNTS_UUID");
        /**
         * Stored as INTEGER. In MyApp's default categories, 0 marks expense and 1 marks income.
         */
        public final static Property AccountsType = new Property(4, Integer.class, "accountsType", false, "ACCOUNTS_TYPE");
        public final static Property MainCategory = new Property(5, String.class, "mainCategory", false, "MAIN_CATEGORY");
        public final static Property SubCategory = new Property(6, String.class, "subCategory", false, "SUB_CATEGORY");
        public final static Property AccountsTs = new Property(7, Long.class, "accountsTs", false, "ACCOUNTS_TS");
        public final static Property WriteTs = new Property(8, Long.class, "writeTs", false, "WRITE_TS");
        /**
         * Stored as REAL and read with getDouble, so the value comes back as a Java double.
         */
        public final static Property Price = new Property(9, Double.class, "price", false, "PRICE");
        public final static Property Remark = new Property(10, String.class, "remark", false, "REMARK");
    }


    public AccountsTableDao(DaoConfig config) {
        super(config);
    }
    
    public AccountsTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes every statement skip objects that already exist, which lets an
        // upgrade run this without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Apart from the _id primary key, nothing here is unique, so the table accepts two rows
        // with the same UUID.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNTS_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT," + // 1: UUID
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"ACCOUNTS_UUID\" TEXT," + // 3: accountsUUID
                "\"ACCOUNTS_TYPE\" INTEGER," + // 4: accountsType
                "\"MAIN_CATEGORY\" TEXT," + // 5: mainCategory
                "\"SUB_CATEGORY\" TEXT," + // 6: subCategory
                "\"ACCOUNTS_TS\" INTEGER," + // 7: accountsTs
                "\"WRITE_TS\" INTEGER," + // 8: writeTs
                "\"PRICE\" REAL," + // 9: price
                "\"REMARK\" TEXT);"); // 10: remark
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_TABLE_USER_ID ON \"ACCOUNTS_TABLE\"" +
                " (\"USER_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_TABLE_ACCOUNTS_UUID ON \"ACCOUNTS_TABLE\"" +
                " (\"ACCOUNTS_UUID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_ACCOUNTS_TABLE_ACCOUNTS_TS ON \"ACCOUNTS_TABLE\"" +
                " (\"ACCOUNTS_TS\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its three indexes.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNTS_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AccountsTable entity) {
        // The statement is reused for each entity. Clearing it leaves every null field unbound,
        // which stores NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index is the Property position plus one: id at position 0 binds at 1, and price
            // at position 9 binds at 10.
            stmt.bindLong(1, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(4, accountsUUID);
        }
 
        Integer accountsType = entity.getAccountsType();
        if (accountsType != null) {
            stmt.bindLong(5, accountsType);
        }
 
        String mainCategory = entity.getMainCategory();
        if (mainCategory != null) {
            stmt.bindString(6, mainCategory);
        }
 
        String subCategory = entity.getSubCategory();
        if (subCategory != null) {
            stmt.bindString(7, subCategory);
        }
 
        Long accountsTs = entity.getAccountsTs();
        if (accountsTs != null) {
            stmt.bindLong(8, accountsTs);
        }
 
        Long writeTs = entity.getWriteTs();
        if (writeTs != null) {
            stmt.bindLong(9, writeTs);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            // Price is the only field bound as a double.
            stmt.bindDouble(10, price);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(11, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AccountsTable entity) {
        // Same mapping as the DatabaseStatement overload, for a raw SQLiteStatement; keep the two
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String UUID = entity.getUUID();
        if (UUID != null) {
            stmt.bindString(2, UUID);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String accountsUUID = entity.getAccountsUUID();
        if (accountsUUID != null) {
            stmt.bindString(4, accountsUUID);
        }
 
        Integer accountsType = entity.getAccountsType();
        if (accountsType != null) {
            stmt.bindLong(5, accountsType);
        }
 
        String mainCategory = entity.getMainCategory();
        if (mainCategory != null) {
            stmt.bindString(6, mainCategory);
        }
 
        String subCategory = entity.getSubCategory();
        if (subCategory != null) {
            stmt.bindString(7, subCategory);
        }
 
        Long accountsTs = entity.getAccountsTs();
        if (accountsTs != null) {
            stmt.bindLong(8, accountsTs);
        }
 
        Long writeTs = entity.getWriteTs();
        if (writeTs != null) {
            stmt.bindLong(9, writeTs);
        }
 
        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(10, price);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(11, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first column of this entity in the cursor; the key is the column at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AccountsTable readEntity(Cursor cursor, int offset) {
        // Every column goes through isNull first, so a NULL stays null in the entity instead of
        // turning into 0 or 0.0.
        AccountsTable entity = new AccountsTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UUID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // accountsUUID
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // accountsType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mainCategory
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subCategory
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // accountsTs
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // writeTs
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // price
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // remark
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AccountsTable entity, int offset) {
        // Refills an existing object in place: all eleven fields are overwritten, including those
        // that are NULL in the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUUID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAccountsUUID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountsType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMainCategory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubCategory(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccountsTs(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setWriteTs(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPrice(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setRemark(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AccountsTable entity, long rowId) {
        // The row id SQLite returns after insert is the _id of an INTEGER PRIMARY KEY table, so
        // the new entity learns its key here.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AccountsTable entity) {
        // Returns null both for a null entity and for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AccountsTable entity) {
        // A null id means the entity has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update rows of this type.
        return true;
    }
    
}
