/*
 * Models a ledger row stored through greenDAO and gathers its persistence helpers. Creation goes
 * through createUserAccounts, which stamps the creation time and calls saveUserAccounts to fill a
 * missing UUID and owner, upsert the row and record it in the ledger sync table. Deleting a ledger
 * first updates the sync records keyed by its UUID, then removes the local accounting and category
 * data, and removes the ledger row last. Static helpers look up ledgers by id, owner or UUID, and
 * migrate rows that are owned by user 0 or have no cover.
 */
package com.lanbenia.jizhang.main.data.model.db;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.database.greenDao.db.UserAccountsTableDao;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.MainCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.SubCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.UserAccountsSyncTable;
import com.lanbenia.jizhang.util.UUIDUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 用户的账本表
 */
public class UserAccountsTable {
    /**
     * Local primary key. It is null on a newly built object until the row is first inserted.
     */
    Long id;

    /**
     * Generated by saveUserAccounts when it is null. Accounting sync rows store this value as
     * their accountsUUID, which is how deleteSyncData(String) finds them.
     */
    String UUID;//区分不同的账本

    String name;//账本名字

    //账本封面
    String cover = "accounts_cover_0";

    long accounts_count;

    /**
     * attachUserId rewrites every row that holds 0 here to the logged-in user's id.
     */
    Long userId;//0 未登陆

    Long createTs;//创建时间

    public UserAccountsTable(Long id, String UUID, String name, String cover,
            Long userId, Long createTs) {
        this.id = id;
        this.UUID = UUID;
        this.name = name;
        this.cover = cover;
        this.userId = userId;
        this.createTs = createTs;
    }

    public UserAccountsTable() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCreateTs() {
        return this.createTs;
    }

    public void setCreateTs(Long createTs) {
        this.createTs = createTs;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String toString() {
        return "UserAccountsTable{" +
                "id=" + id +
                ", UUID='" + UUID + '\'' +
                ", name='" + name + '\'' +
                ", userId=" + userId +
                ", createTs=" + createTs +
                '}';
    }

    /**
     * A null UUID gets a fresh value. A null owner gets the owner of the ledger currently selected
     * in MyApp, so values that were set explicitly are kept. insertOrReplace then writes the row,
     * and UserAccountsSyncTable records it for syncing.
     */
    public void saveUserAccounts() {
        if (UUID == null) {
            UUID = UUIDUtils.gen();
        }
        if (userId == null) {
            userId = MyApp.getCurrUserAccounts().getUserId();
        }
        LogUtils.dTag("create_useraccounts", "创建账本: " + this.toString());
        MyApp.getDaoSession().getUserAccountsTableDao().insertOrReplace(this);
        UserAccountsSyncTable.saveSyncData(this);
    }

    /**
     * Sync bookkeeping comes first: the ledger's own sync record, then the accounting sync rows
     * for this UUID. Of those rows, never-synced ones are dropped and synced ones are flagged -1
     * for a server delete. After that the ledger's local accounting, sub and main category data
     * are removed, and the ledger row goes last.
     */
    public void delete() {
        UserAccountsTableDao userAccountsTableDao = MyApp.getDaoSession().getUserAccountsTableDao();
        UserAccountsSyncTable.deleteSyncData(this);
        AccountsSyncTable.deleteSyncData(getUUID());
        MainCategorySyncTable.deleteSyncData(getUUID());
        SubCategorySyncTable.deleteSyncData(getUUID());
        AccountsTable.deleteTargetUserAccountsData(this);
        SubCategoryTable.deleteTargetUserAccountsData(this);
        MainCategoryTable.deleteTargetUserAccountsData(this);
        userAccountsTableDao.delete(this);
    }

    @Deprecated
    public static UserAccountsTable getUserAccounts(String UUID) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<UserAccountsTable> userAccountsTableList = daoSession.queryBuilder(UserAccountsTable.class)
                .where(UserAccountsTableDao.Properties.UUID.eq(UUID))
                .limit(1).list();
        return userAccountsTableList.get(0);
    }

    /**
     * Unlike the other lookups, this one returns null when no row matches both owner and UUID.
     * AccountsSyncTable.updateLocalData relies on that null to skip server records for ledgers the
     * user lacks.
     */
    public static UserAccountsTable getUserAccounts(long userId, String UUID) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<UserAccountsTable> userAccountsTableList = daoSession.queryBuilder(UserAccountsTable.class)
                .where(UserAccountsTableDao.Properties.UserId.eq(userId),
                        UserAccountsTableDao.Properties.UUID.eq(UUID))
                .limit(1).list();
        if (userAccountsTableList.size() == 0)
            return null;
        return userAccountsTableList.get(0);
    }

    /**
     * Callers must pass an id that exists, because an empty result makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public static UserAccountsTable getUserAccounts(long id) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<UserAccountsTable> userAccountsTableList = daoSession.queryBuilder(UserAccountsTable.class)
                .where(UserAccountsTableDao.Properties.Id.eq(id))
                .limit(1).list();
        return userAccountsTableList.get(0);
    }

    /**
     * Null or empty ids return an immutable empty list straight away, so no IN () query is built.
     */
    public static List<UserAccountsTable> getUserAccountsListByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty())
            return Collections.emptyList();
        return MyApp.getDaoSession().queryBuilder(UserAccountsTable.class)
                .where(UserAccountsTableDao.Properties.Id.in(ids))
                .list();
    }

    /**
     * Moves ledgers created before login (owner 0) to userId. For example, after logging in as 42
     * every row with USER_ID 0 becomes 42, and rows owned by other users are left unchanged.
     */
    public static void attachUserId(long userId) {
        MyApp.getDaoSession()
                .getDatabase()
                .execSQL("UPDATE USER_ACCOUNTS_TABLE SET USER_ID=? WHERE USER_ID=?", new Long[]{userId, 0L});
    }

    /**
     * Writes only when the cover is null, so on a ledger that already has a cover it does nothing.
     */
    private void initAndSaveCover() {
        if (this.cover == null) {
            this.cover = "accounts_cover_0";
            MyApp.getDaoSession().getUserAccountsTableDao().insertOrReplace(this);
        }
    }

    /**
     * Backfills the default cover on each stored ledger whose COVER column is null, saving them
     * one at a time through initAndSaveCover.
     */
    public static void attachCover() {
        List<UserAccountsTable> list = MyApp.getDaoSession().queryBuilder(UserAccountsTable.class)
                .where(UserAccountsTableDao.Properties.Cover.isNull())
                .list();
        for (UserAccountsTable item : list) {
            item.initAndSaveCover();
        }
    }

    public static List<UserAccountsTable> getTargetUserIdAccountsList(long userId) {
        DaoSession daoSession = MyApp.getDaoSession();
        // 构建查询
        return daoSession.queryBuilder(UserAccountsTable.class)
                .where(UserAccountsTableDao.Properties.UserId.eq(userId))
                .list();
    }

    /**
     * UUID is left null so saveUserAccounts generates one. The explicit userId stops
     * saveUserAccounts from borrowing the current ledger's owner.
     */
    public static UserAccountsTable createUserAccounts(long userId, String name, String cover) {
        UserAccountsTable table = new UserAccountsTable();
        table.setName(name);
        table.setUserId(userId);
        table.setCover(cover);
        table.setCreateTs(System.currentTimeMillis());
        table.saveUserAccounts();
        return table;
    }

    public static UserAccountsTable createUserAccounts(long userId) {
       return createUserAccounts(userId, "我的账本", "accounts_cover_0");
    }

    /**
     * Owner 0 marks a ledger made while no user is logged in; attachUserId reassigns it later.
     */
    public static UserAccountsTable createUnKnownUserAccounts() {
        return createUserAccounts(0);
    }

    /**
     * Deletes by owner and UUID straight in the database. Entities already loaded into the
     * greenDAO session stay attached. Unlike delete(), it does not touch sync, accounting or
     * category rows.
     */
    public static void deleteWhere(long userId, String uuid) {
        MyApp.getDaoSession().queryBuilder(UserAccountsTable.class)
                .where(UserAccountsTableDao.Properties.UserId.eq(userId),
                        UserAccountsTableDao.Properties.UUID.eq(uuid))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public long getAccounts_count() {
        return this.accounts_count;
    }

    public void setAccounts_count(long accounts_count) {
        this.accounts_count = accounts_count;
    }
}
