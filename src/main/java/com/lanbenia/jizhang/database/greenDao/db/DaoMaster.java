/*
 * Ties eight DAOs to one database. The constructor registers each DAO class, createAllTables and
 * dropAllTables run over them in a fixed order, and newSession builds a DaoSession from the
 * registered configs. OpenHelper opens the file at SCHEMA_VERSION, creates every table on first
 * open and adds only the missing ones on upgrade. DevOpenHelper instead drops all tables on
 * upgrade and rebuilds them empty.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes the open helper call onUpgrade the next time an existing file is
     * opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AccountsTableDao.createTable(db, ifNotExists);
        MainCategoryTableDao.createTable(db, ifNotExists);
        SubCategoryTableDao.createTable(db, ifNotExists);
        UserAccountsTableDao.createTable(db, ifNotExists);
        AccountsSyncTableDao.createTable(db, ifNotExists);
        MainCategorySyncTableDao.createTable(db, ifNotExists);
        SubCategorySyncTableDao.createTable(db, ifNotExists);
        UserAccountsSyncTableDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AccountsTableDao.dropTable(db, ifExists);
        MainCategoryTableDao.dropTable(db, ifExists);
        SubCategoryTableDao.dropTable(db, ifExists);
        UserAccountsTableDao.dropTable(db, ifExists);
        AccountsSyncTableDao.dropTable(db, ifExists);
        MainCategorySyncTableDao.dropTable(db, ifExists);
        SubCategorySyncTableDao.dropTable(db, ifExists);
        UserAccountsSyncTableDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw SQLiteDatabase in greenDAO's Database interface so that both constructors
        // share one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which every session copies; a
        // DAO left off this list would be missing from sessions.
        registerDaoClass(AccountsTableDao.class);
        registerDaoClass(MainCategoryTableDao.class);
        registerDaoClass(SubCategoryTableDao.class);
        registerDaoClass(UserAccountsTableDao.class);
        registerDaoClass(AccountsSyncTableDao.class);
        registerDaoClass(MainCategorySyncTableDao.class);
        registerDaoClass(SubCategorySyncTableDao.class);
        registerDaoClass(UserAccountsSyncTableDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities by key inside the session; MyApp asks for
        // IdentityScopeType.None instead.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables in onCreate. An upgrade keeps user data: it only adds the tables and
     * indexes that are missing.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here, because onCreate runs only on a file with no tables.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating missing tables");
            // Existing tables keep their old columns; this call adds only tables and indexes that
            // do not exist yet.
            createAllTables(db, true);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all eight tables is lost before onCreate rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
