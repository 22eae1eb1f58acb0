/*
 * Keeps one sync-state row per local account book so its changes can be exchanged with a server.
 * Local edits go through saveSyncData and deleteSyncData, which set MODIFY to 1 for a new row, 2
 * for an edited one and -1 for a deleted one, while LAST_VERSION stays -1 until a push succeeds.
 * queryWaitSyncData selects rows whose MODIFY is not 0 for sending, and pushSuccess then sets them
 * to 0 and raises their version. updateLocalData applies a server record to USER_ACCOUNTS_TABLE
 * and stores the matching row here with MODIFY 0, or on a server delete spreads the removal to
 * categories and bills.
 */
package com.lanbenia.jizhang.main.data.model.db.sync;

import android.text.TextUtils;

import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.database.greenDao.db.UserAccountsSyncTableDao;
import com.lanbenia.jizhang.main.data.model.ServerUserAccounts;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SearchLocalDataInter;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;

import org.greenrobot.greendao.database.Database;

import java.util.List;

public class UserAccountsSyncTable implements SearchLocalDataInter {
    Long id;
    Long localId;
    Long userId;
    String UUID;
    /**
     * These defaults match a freshly created row: version -1 means nothing has been pushed yet,
     * and MODIFY 1 queues it as new.
     */
    Integer lastVersion = -1;
    Integer modify = 1;

    public UserAccountsSyncTable(){}

    public UserAccountsSyncTable(Long id, Long localId, Long userId, String UUID, Integer lastVersion, Integer modify) {
        this.id = id;
        this.localId = localId;
        this.userId = userId;
        this.UUID = UUID;
        this.lastVersion = lastVersion;
        this.modify = modify;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocalId() {
        return this.localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public Integer getLastVersion() {
        return this.lastVersion;
    }

    public void setLastVersion(Integer lastVersion) {
        this.lastVersion = lastVersion;
    }

    public Integer getModify() {
        return this.modify;
    }

    public void setModify(Integer modify) {
        this.modify = modify;
    }


    /**
     * Rows written before a user id was known carry USER_ID 0; this moves all of them to the given
     * user so the per-user queries below can find them.
     */
    public static void attachUserId(long userId) {
        DaoSession daoSession = MyApp.getDaoSession();
        Database db = daoSession.getDatabase();
        db.execSQL("UPDATE USER_ACCOUNTS_SYNC_TABLE SET USER_ID=? WHERE USER_ID=?", new Long[]{userId, 0L});
    }

    /**
     * Back-fills a sync row for every account book that has none, with LAST_VERSION -1 and MODIFY
     * 1 so each one is queued as new. The NOT EXISTS check on LOCAL_ID means repeated calls add
     * nothing for books already tracked.
     */
    public static void flushDataFromLocalDataBase() {
        DaoSession daoSession = MyApp.getDaoSession();
        Database db = daoSession.getDatabase();
        db.execSQL("INSERT INTO USER_ACCOUNTS_SYNC_TABLE (LOCAL_ID, USER_ID, UUID, LAST_VERSION, MODIFY) SELECT _id, USER_ID, UUID, ?, ? FROM USER_ACCOUNTS_TABLE WHERE NOT EXISTS (SELECT * FROM USER_ACCOUNTS_SYNC_TABLE WHERE USER_ACCOUNTS_SYNC_TABLE.LOCAL_ID = USER_ACCOUNTS_TABLE._id)", new Integer[]{-1, 1});
    }

    /**
     * Records a local create or edit. With no row for this book's _id, a new one is queued as
     * created (version -1, MODIFY 1); otherwise the existing row's MODIFY becomes 2 and its
     * version is kept. The book must already have its _id, since both the lookup and LOCAL_ID use
     * it.
     */
    public static void saveSyncData(UserAccountsTable userAccountsTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<UserAccountsSyncTable> userAccountsSyncList = daoSession.queryBuilder(UserAccountsSyncTable.class)
                .where(UserAccountsSyncTableDao.Properties.LocalId.eq(userAccountsTable.getId()))
                .limit(1)
                .list();

        if (userAccountsSyncList.size() == 0) {
            UserAccountsSyncTableDao userAccountsSyncTableDao = daoSession.getUserAccountsSyncTableDao();
            UserAccountsSyncTable userAccountsSync = new UserAccountsSyncTable();

            userAccountsSync.setLocalId(userAccountsTable.getId());
            userAccountsSync.setUserId(userAccountsTable.getUserId());
            userAccountsSync.setUUID(userAccountsTable.getUUID());
            userAccountsSync.setLastVersion(-1);
            userAccountsSync.setModify(1);
            userAccountsSyncTableDao.insertOrReplace(userAccountsSync);
        } else {
            UserAccountsSyncTable userAccountsSync = userAccountsSyncList.get(0);
            userAccountsSync.setModify(2);
            daoSession.getUserAccountsSyncTableDao().insertOrReplace(userAccountsSync);
        }
    }

    /**
     * Records a local delete. A row whose LAST_VERSION is still -1 was never pushed, so it is
     * simply removed and nothing is sent; a pushed row stays with MODIFY -1 so the delete can be
     * sent. With no sync row at all, nothing changes.
     */
    public static void deleteSyncData(UserAccountsTable userAccountsTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<UserAccountsSyncTable> userAccountsSyncTables = daoSession.queryBuilder(UserAccountsSyncTable.class)
                .where(UserAccountsSyncTableDao.Properties.LocalId.eq(userAccountsTable.getId()))
                .limit(1)
                .list();

        if (userAccountsSyncTables.size() != 0) {
            UserAccountsSyncTableDao userAccountsSyncTableDao = daoSession.getUserAccountsSyncTableDao();
            UserAccountsSyncTable userAccountsSync = userAccountsSyncTables.get(0);
            if (userAccountsSync.getLastVersion() == -1) {
                userAccountsSyncTableDao.delete(userAccountsSync);
            } else {
                userAccountsSync.setModify(-1);
                userAccountsSyncTableDao.insertOrReplace(userAccountsSync);
            }
        }
    }

    /**
     * Returns this user's rows with any non-zero MODIFY, which the methods here set to 1, 2 or -1;
     * rows still on USER_ID 0 are not included.
     */
    public static List<UserAccountsSyncTable> queryWaitSyncData(long userId) {
        DaoSession daoSession = MyApp.getDaoSession();

        return daoSession.queryBuilder(UserAccountsSyncTable.class)
                .where(UserAccountsSyncTableDao.Properties.Modify.notEq(0), UserAccountsSyncTableDao.Properties.UserId.eq(userId))
                .list();
    }

    /**
     * The complement of queryWaitSyncData: this user's rows already marked in step (MODIFY 0).
     */
    public static List<UserAccountsSyncTable> queryNonWaitSyncData(long userId) {
        DaoSession daoSession = MyApp.getDaoSession();

        return daoSession.queryBuilder(UserAccountsSyncTable.class)
                .where(UserAccountsSyncTableDao.Properties.Modify.eq(0), UserAccountsSyncTableDao.Properties.UserId.eq(userId))
                .list();
    }

    /**
     * Applies one server record: lastVersion is stored as the row's version and MODIFY is set to
     * 0, so the applied change is not queued to be pushed back.
     */
    public static void updateLocalData(long userId, ServerUserAccounts userAccounts,
                             int action, int lastVersion) {
        DaoSession daoSession = MyApp.getDaoSession();

        // Only 1, 2 and -1 are handled; any other action leaves the database unchanged.
        switch (action) {
            case 1:
            case 2:{ //创建或修改状态
                String uuid = userAccounts.getData().getUuid();
                // The local book is matched by user and UUID; when none exists, a new
                // UserAccountsTable is filled instead.
                UserAccountsTable userAccountsTable = UserAccountsTable.getUserAccounts(userId, uuid);
                boolean newCreate = userAccountsTable == null;
                if (newCreate) {
                    userAccountsTable = new UserAccountsTable();
                }
                userAccountsTable.setCover(userAccounts.getData().getCover());
                userAccountsTable.setUserId(userId);
                userAccountsTable.setCreateTs(userAccounts.getData().getCreate_ts());
                userAccountsTable.setUUID(uuid);
                userAccountsTable.setName(userAccounts.getData().getName());

                // The write comes first so the book has its _id before handleUserAccountsSyncTable
                // looks up and stores LOCAL_ID.
                daoSession.getUserAccountsTableDao().insertOrReplace(userAccountsTable);
                handleUserAccountsSyncTable(daoSession, userAccountsTable, userId, lastVersion, 0);
                break;
            }
            case -1: { //删除状态对应的应该同时删除分类，账单
                //更新账本状态
                Database db = daoSession.getDatabase();
                // The book's own sync row is marked in step with the server version, while the
                // category and bill sync rows under the same ACCOUNTS_UUID get MODIFY -1; these
                // flags are written before the real rows are deleted below.
                db.execSQL("UPDATE USER_ACCOUNTS_SYNC_TABLE SET MODIFY = ?, LAST_VERSION = ? WHERE USER_ID = ? AND UUID = ?",
                        new String[]{String.valueOf(0), String.valueOf(lastVersion), String.valueOf(userId), userAccounts.getData().getUuid()});
                //更新大分类状态
                db.execSQL("UPDATE MAIN_CATEGORY_SYNC_TABLE SET MODIFY = ? WHERE USER_ID = ? AND ACCOUNTS_UUID = ?",
                        new String[]{String.valueOf(-1), String.valueOf(userId), userAccounts.getData().getUuid()});
                //更新小分类状态
                db.execSQL("UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY = ? WHERE USER_ID = ? AND ACCOUNTS_UUID = ?",
                        new String[]{String.valueOf(-1), String.valueOf(userId), userAccounts.getData().getUuid()});
                //更新账单状态
                db.execSQL("UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY = ? WHERE USER_ID = ? AND ACCOUNTS_UUID = ?",
                        new String[]{String.valueOf(-1), String.valueOf(userId), userAccounts.getData().getUuid()});
                //删除实际分类
                MainCategoryTable.deleteWhere(userId, userAccounts.getData().getUuid());
                SubCategoryTable.deleteWhere(userId, userAccounts.getData().getUuid());
                //删除实际账单
                AccountsTable.deleteWhere(userId, userAccounts.getData().getUuid());
                //删除账本自身
                UserAccountsTable.deleteWhere(userId, userAccounts.getData().getUuid());

                break;
            }
        }
    }

    /**
     * Looks up the sync row by LOCAL_ID, the account book's _id, and returns null when the book
     * has none.
     */
    public static UserAccountsSyncTable getUserAccountsSync(long userAccountsId) {
        List<UserAccountsSyncTable> userAccountsSyncTables = MyApp.getDaoSession().queryBuilder(UserAccountsSyncTable.class)
                .where(UserAccountsSyncTableDao.Properties.LocalId.eq(userAccountsId))
                .limit(1)
                .list();
        return userAccountsSyncTables.size() == 0?null:userAccountsSyncTables.get(0);
    }

    /**
     * An existing row keeps its LOCAL_ID, USER_ID and UUID and only takes the new version and
     * MODIFY; a missing one is first built from the account book. For example, lastVersion 5 and
     * modify 0 leave the row at LAST_VERSION 5, MODIFY 0.
     */
    private static void handleUserAccountsSyncTable(DaoSession daoSession, UserAccountsTable userAccountsTable, long userId, int lastVersion, int modify) {
        UserAccountsSyncTable userAccountsSyncTable = getUserAccountsSync(userAccountsTable.getId());
        if (userAccountsSyncTable == null) {
            userAccountsSyncTable = new UserAccountsSyncTable();
            userAccountsSyncTable.setLocalId(userAccountsTable.getId());
            userAccountsSyncTable.setUserId(userId);
            userAccountsSyncTable.setUUID(userAccountsTable.getUUID());
        }
        userAccountsSyncTable.setLastVersion(lastVersion);
        userAccountsSyncTable.setModify(modify);
        daoSession.getUserAccountsSyncTableDao().insertOrReplace(userAccountsSyncTable);

    }

    @Override
    public Long getLocalPrimaryKey() {
        return localId;
    }

    @Override
    public String getSelfUnique() {
        return UUID;
    }

    /**
     * The ids are this table's _id values, joined into an IN list: [3, 7] gives "3,7". Each
     * matched row gets MODIFY 0 and LAST_VERSION raised by one, so a row at -1 moves to 0. An
     * empty list yields an empty string, and the update is skipped rather than run with IN ().
     */
    public static void pushSuccess(List<Long> ids) {
        DaoSession daoSession = MyApp.getDaoSession();
        StringBuilder idsSb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            idsSb.append(ids.get(i));
            if (i < ids.size() - 1) {
                idsSb.append(",");
            }
        }
        String idStr = idsSb.toString();
        if (!TextUtils.isEmpty(idStr)) {
            String sql = String.format("UPDATE USER_ACCOUNTS_SYNC_TABLE SET MODIFY= ?, LAST_VERSION = LAST_VERSION + 1 WHERE _id IN (%s)", idStr);
            daoSession.getDatabase().execSQL(sql, new Integer[]{0});
        }
    }
}
