/*
 * Builds one data-access object for each of eight entity tables over a shared database and hands
 * them out. The constructor copies each table's configuration from the supplied map and gives each
 * copy an identity scope of the requested type. It then creates the access object with that copy
 * and this session, and registers it under its entity class. The access objects keep the session,
 * and the session keeps the configurations so clear() can empty every identity scope at once. The
 * configurations must be set up before the access objects that take them are built.
 */
package com.lanbenia.jizhang.database.greenDao.db;

import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.MainCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.SubCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.UserAccountsSyncTable;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's configuration; each one holds that table's identity
     * scope, which clear() empties.
     */
    private final DaoConfig accountsTableDaoConfig;
    private final DaoConfig mainCategoryTableDaoConfig;
    private final DaoConfig subCategoryTableDaoConfig;
    private final DaoConfig userAccountsTableDaoConfig;
    private final DaoConfig accountsSyncTableDaoConfig;
    private final DaoConfig mainCategorySyncTableDaoConfig;
    private final DaoConfig subCategorySyncTableDaoConfig;
    private final DaoConfig userAccountsSyncTableDaoConfig;

    /**
     * Access objects built once in the constructor from the matching configuration; the getters
     * below return these same instances.
     */
    private final AccountsTableDao accountsTableDao;
    private final MainCategoryTableDao mainCategoryTableDao;
    private final SubCategoryTableDao subCategoryTableDao;
    private final UserAccountsTableDao userAccountsTableDao;
    private final AccountsSyncTableDao accountsSyncTableDao;
    private final MainCategorySyncTableDao mainCategorySyncTableDao;
    private final SubCategorySyncTableDao subCategorySyncTableDao;
    private final UserAccountsSyncTableDao userAccountsSyncTableDao;

    /**
     * Each of the eight DAO classes must have an entry in daoConfigMap, because a missing one
     * makes get return null and the clone call throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own configuration and so its own identity scope, so
        // entities cached here are not shared with another session made from the same map.
        accountsTableDaoConfig = daoConfigMap.get(AccountsTableDao.class).clone();
        accountsTableDaoConfig.initIdentityScope(type);

        mainCategoryTableDaoConfig = daoConfigMap.get(MainCategoryTableDao.class).clone();
        mainCategoryTableDaoConfig.initIdentityScope(type);

        subCategoryTableDaoConfig = daoConfigMap.get(SubCategoryTableDao.class).clone();
        subCategoryTableDaoConfig.initIdentityScope(type);

        userAccountsTableDaoConfig = daoConfigMap.get(UserAccountsTableDao.class).clone();
        userAccountsTableDaoConfig.initIdentityScope(type);

        accountsSyncTableDaoConfig = daoConfigMap.get(AccountsSyncTableDao.class).clone();
        accountsSyncTableDaoConfig.initIdentityScope(type);

        mainCategorySyncTableDaoConfig = daoConfigMap.get(MainCategorySyncTableDao.class).clone();
        mainCategorySyncTableDaoConfig.initIdentityScope(type);

        subCategorySyncTableDaoConfig = daoConfigMap.get(SubCategorySyncTableDao.class).clone();
        subCategorySyncTableDaoConfig.initIdentityScope(type);

        userAccountsSyncTableDaoConfig = daoConfigMap.get(UserAccountsSyncTableDao.class).clone();
        userAccountsSyncTableDaoConfig.initIdentityScope(type);

        // Each access object receives its configuration and this session, so the configurations
        // above must already carry their identity scope at this point.
        accountsTableDao = new AccountsTableDao(accountsTableDaoConfig, this);
        mainCategoryTableDao = new MainCategoryTableDao(mainCategoryTableDaoConfig, this);
        subCategoryTableDao = new SubCategoryTableDao(subCategoryTableDaoConfig, this);
        userAccountsTableDao = new UserAccountsTableDao(userAccountsTableDaoConfig, this);
        accountsSyncTableDao = new AccountsSyncTableDao(accountsSyncTableDaoConfig, this);
        mainCategorySyncTableDao = new MainCategorySyncTableDao(mainCategorySyncTableDaoConfig, this);
        subCategorySyncTableDao = new SubCategorySyncTableDao(subCategorySyncTableDaoConfig, this);
        userAccountsSyncTableDao = new UserAccountsSyncTableDao(userAccountsSyncTableDaoConfig, this);

        // Registering by entity class lets the session's generic entity-based operations find the
        // matching access object; for example, an AccountsTable instance goes to accountsTableDao.
        registerDao(AccountsTable.class, accountsTableDao);
        registerDao(MainCategoryTable.class, mainCategoryTableDao);
        registerDao(SubCategoryTable.class, subCategoryTableDao);
        registerDao(UserAccountsTable.class, userAccountsTableDao);
        registerDao(AccountsSyncTable.class, accountsSyncTableDao);
        registerDao(MainCategorySyncTable.class, mainCategorySyncTableDao);
        registerDao(SubCategorySyncTable.class, subCategorySyncTableDao);
        registerDao(UserAccountsSyncTable.class, userAccountsSyncTableDao);
    }
    
    /**
     * Empties the identity scope of all eight tables so cached entity instances are dropped and
     * later loads build new ones from the database; rows in the database are not touched.
     */
    public void clear() {
        accountsTableDaoConfig.clearIdentityScope();
        mainCategoryTableDaoConfig.clearIdentityScope();
        subCategoryTableDaoConfig.clearIdentityScope();
        userAccountsTableDaoConfig.clearIdentityScope();
        accountsSyncTableDaoConfig.clearIdentityScope();
        mainCategorySyncTableDaoConfig.clearIdentityScope();
        subCategorySyncTableDaoConfig.clearIdentityScope();
        userAccountsSyncTableDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the instance made in the constructor, so repeated calls give the same
     * object.
     */
    public AccountsTableDao getAccountsTableDao() {
        return accountsTableDao;
    }

    public MainCategoryTableDao getMainCategoryTableDao() {
        return mainCategoryTableDao;
    }

    public SubCategoryTableDao getSubCategoryTableDao() {
        return subCategoryTableDao;
    }

    public UserAccountsTableDao getUserAccountsTableDao() {
        return userAccountsTableDao;
    }

    public AccountsSyncTableDao getAccountsSyncTableDao() {
        return accountsSyncTableDao;
    }

    public MainCategorySyncTableDao getMainCategorySyncTableDao() {
        return mainCategorySyncTableDao;
    }

    public SubCategorySyncTableDao getSubCategorySyncTableDao() {
        return subCategorySyncTableDao;
    }

    public UserAccountsSyncTableDao getUserAccountsSyncTableDao() {
        return userAccountsSyncTableDao;
    }

}
