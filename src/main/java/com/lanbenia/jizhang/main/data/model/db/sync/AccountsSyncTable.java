/*
 * Keeps one sync record per accounting row, pairing the row's local id with a server version and a
 * pending-change flag. Local writes call saveSyncData or deleteSyncData to set the flag,
 * queryWaitSyncData collects a user's flagged records for upload, and pushSuccess clears the flags
 * and raises the versions of the records that were pushed. updateLocalData works in the other
 * direction: it applies a server record to the accounting table and stores the server version with
 * flag 0, so the record is not uploaded again. attachUserId and flushDataFromLocalDataBase migrate
 * existing data, moving pre-login rows to a user and adding sync records for accounting rows that
 * have none.
 */
package com.lanbenia.jizhang.main.data.model.db.sync;

import android.text.TextUtils;

import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.AccountsSyncTableDao;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.main.data.model.ServerAccounts;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SearchLocalDataInter;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;

import java.util.List;

/**
 * 记账表的同步状态表，记录每条记账数据的版本和修改标记。
 */
public class AccountsSyncTable implements SearchLocalDataInter {
    /**
     * The sync row's own key. pushSuccess is given these ids, not localId.
     */
    Long id;
    Long localId; // AccountsTable id
    Long userId; //AccountsTable userId
    String UUID; //AccountsTable UUID
    String accountsUUID; //AccountsTable accountsUUID
    // 最后的版本 -1 未同步过
    Integer lastVersion = -1;
    // -1 delete 0.ignore 1.insert 2.update
    Integer modify = 1;

    public AccountsSyncTable(Long id, Long localId, Long userId, String UUID,
            String accountsUUID, Integer lastVersion, Integer modify) {
        this.id = id;
        this.localId = localId;
        this.userId = userId;
        this.UUID = UUID;
        this.accountsUUID = accountsUUID;
        this.lastVersion = lastVersion;
        this.modify = modify;
    }

    public AccountsSyncTable() {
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

    public String getAccountsUUID() {
        return this.accountsUUID;
    }

    public void setAccountsUUID(String accountsUUID) {
        this.accountsUUID = accountsUUID;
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

    //0 用户未登陆的身份
    public static void attachUserId(long userId) {
        // Same reassignment as UserAccountsTable.attachUserId, applied here to sync rows. This
        // way, uploads queried under the new user id include changes made before login.
        MyApp.getDaoSession()
                .getDatabase()
                .execSQL("UPDATE ACCOUNTS_SYNC_TABLE SET USER_ID=? WHERE USER_ID=?", new Long[]{userId, 0L});
    }

    /**
     * 插入数据
     * INSERT INTO ACCOUNTS_SYNC_TABLE (LOCAL_ID, USER_ID, UUID, ACCOUNTS_UUID, LAST_VERSION, MODIFY)
     * SELECT _id, USER_ID, UUID, ACCOUNTS_UUID, -1, 1 FROM ACCOUNTS_TABLE
     * WHERE NOT EXISTS (SELECT * FROM ACCOUNTS_SYNC_TABLE WHERE ACCOUNTS_SYNC_TABLE.LOCAL_ID = ACCOUNTS_TABLE._id);
     **/
    public static void flushDataFromLocalDataBase() {
        // Backfills a sync record for each accounting row that has none, as a never-synced pending
        // insert (version -1, flag 1). The NOT EXISTS check skips rows that are already tracked,
        // so running it again adds nothing for them.
        MyApp.getDaoSession()
                .getDatabase()
                .execSQL("INSERT INTO ACCOUNTS_SYNC_TABLE (LOCAL_ID, USER_ID, UUID, ACCOUNTS_UUID, LAST_VERSION, MODIFY) " +
                        "SELECT _id, USER_ID, UUID, ACCOUNTS_UUID, ?, ? FROM ACCOUNTS_TABLE " +
                        "WHERE NOT EXISTS (SELECT * FROM ACCOUNTS_SYNC_TABLE WHERE ACCOUNTS_SYNC_TABLE.LOCAL_ID = ACCOUNTS_TABLE._id)",
                        new Integer[]{-1, 1});
    }

    /**
     * The lookup and the new sync row both use getId(), so the accounting row must already have
     * been saved and carry its local id.
     */
    public static void saveSyncData(AccountsTable accountsTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<AccountsSyncTable> list = daoSession.queryBuilder(AccountsSyncTable.class)
                .where(AccountsSyncTableDao.Properties.LocalId.eq(accountsTable.getId()))
                .limit(1).list();
        // No sync row yet means the record is new: it starts at version -1 with flag 1. An
        // existing row is flagged 2 (update) whatever its previous flag was.
        if (list.size() == 0) {
            AccountsSyncTableDao accountsSyncTableDao = daoSession.getAccountsSyncTableDao();
            AccountsSyncTable syncTable = new AccountsSyncTable();
            syncTable.localId = accountsTable.getId();
            syncTable.userId = accountsTable.getUserId();
            syncTable.UUID = accountsTable.getUUID();
            syncTable.accountsUUID = accountsTable.getAccountsUUID();
            syncTable.lastVersion = -1;
            syncTable.modify = 1;
            accountsSyncTableDao.insertOrReplace(syncTable);
        } else {
            AccountsSyncTable table = list.get(0);
            table.modify = 2;
            daoSession.getAccountsSyncTableDao().insertOrReplace(table);
        }
    }

    /**
     * 删除账的时候
     * 1.如果当前同步表中含有这条数据,  但是从来都没有同步过（ last_version = -1 ），那么直接删除，
     * 不用处理相关的数据。
     * 2. 如果当前同步表中含有这条数据,  但是同步过，那么直接标记modify = -1 等待提交服务器删除这条数据。
     * @param accountsTable
     */
    public static void deleteSyncData(AccountsTable accountsTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<AccountsSyncTable> list = daoSession.queryBuilder(AccountsSyncTable.class)
                .where(AccountsSyncTableDao.Properties.LocalId.eq(accountsTable.getId()))
                .limit(1).list();
        // When the accounting row has no sync record, the call does nothing.
        if (list.size() != 0) {
            AccountsSyncTableDao accountsSyncTableDao = daoSession.getAccountsSyncTableDao();
            AccountsSyncTable table = list.get(0);
            if (table.lastVersion == -1) {
                accountsSyncTableDao.delete(table);
            } else {
                table.modify = -1;
                accountsSyncTableDao.insertOrReplace(table);
            }
        }
    }

    /**
     * 删除账本相关的记账表
     * 1.如果当前同步表中含有这条数据,  但是从来都没有同步过（ last_version = -1 ），那么直接删除，
     * 不用处理相关的数据。
     * 2. 如果当前同步表中含有这条数据,  但是同步过，那么直接标记modify = -1 等待提交服务器删除这条数据。
     * @param accountsUUID
     */
    public static void deleteSyncData(String accountsUUID) {
        DaoSession daoSession = MyApp.getDaoSession();
        // The two statements split the ledger's rows by LAST_VERSION = -1 or not, so they act on
        // disjoint sets and their order does not matter. The -1 bound as a string is compared
        // numerically because SQLite applies the integer column's affinity to it.
        daoSession.getDatabase().execSQL("DELETE FROM ACCOUNTS_SYNC_TABLE WHERE LAST_VERSION = ? AND ACCOUNTS_UUID = ?", new String[]{String.valueOf(-1), accountsUUID});
        daoSession.getDatabase().execSQL("UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY = ? WHERE LAST_VERSION <> ? AND ACCOUNTS_UUID = ?", new String[]{String.valueOf(-1), String.valueOf(-1), accountsUUID});
    }

    /**
     * 更新本地的记账数据, 更新的主要字段 modify
     *
     * @param localIds
     */
    public static void updateSyncData(List<Long> localIds) {
        if (localIds == null || localIds.size() == 0)
            return;
        DaoSession daoSession = MyApp.getDaoSession();
        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas, for example [3, 7] becomes "3,7". The list is inlined into IN
        // (...) instead of being bound as parameters.
        for (int i = 0; i < localIds.size(); ++i) {
            sb.append(localIds.get(i));
            if (i < localIds.size() - 1) {
                sb.append(",");
            }
        }
        String s = sb.toString();
        if (!TextUtils.isEmpty(s)) {
            // Only rows at flag 0 (fully synced) are raised to 2. Rows still flagged 1 or -1 keep
            // that flag, so a pending insert or delete is not turned into an update.
            String sql = String.format("UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY = ? WHERE MODIFY = ? AND LOCAL_ID IN (%s)", s);
            daoSession.getDatabase().execSQL(sql, new Integer[]{2, 0});
        }
    }

    /**
     * Returns each record of this user whose flag is anything other than 0, meaning inserts,
     * updates and deletes not yet confirmed by the server.
     */
    public static List<AccountsSyncTable> queryWaitSyncData(long userId) {
        DaoSession daoSession = MyApp.getDaoSession();
        return daoSession.queryBuilder(AccountsSyncTable.class)
                .where(AccountsSyncTableDao.Properties.Modify.notEq(0), AccountsSyncTableDao.Properties.UserId.eq(userId))
                .list();
    }

    /**
     * 推送成功后清除修改标记，并将版本加一
     *
     * @param successIds
     */
    public static void pushSuccess(List<Long> successIds) {
        // successIds are sync-row _id values, not local ids. The list must be non-null; an empty
        // list gives an empty string and no update runs. Each listed row gets flag 0 and its
        // version raised by one, so a first push moves -1 to 0.
        DaoSession daoSession = MyApp.getDaoSession();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < successIds.size(); ++i) {
            sb.append(successIds.get(i));
            if (i < successIds.size() - 1) {
                sb.append(",");
            }
        }
        String s = sb.toString();
        if (!TextUtils.isEmpty(s)) {
            String sql = String.format("UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY= ?, LAST_VERSION = LAST_VERSION + 1 WHERE _id IN (%s)", s);
            daoSession.getDatabase().execSQL(sql, new Integer[]{0});
        }
    }

    public static void updateLocalData(long userId, ServerAccounts serverData, int modifyFromServer, int newServerVersion) {
        // Server delete: the sync row stays, with flag 0 and the server version, so it is not
        // uploaded again. The accounting row matched by owner, record UUID and ledger UUID is then
        // removed.
        if (modifyFromServer == -1) {
            MyApp.getDaoSession()
                    .getDatabase()
                    .execSQL("UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY = ?, LAST_VERSION = ? WHERE USER_ID = ? AND UUID = ? AND ACCOUNTS_UUID = ?",
                            new String[]{String.valueOf(0), String.valueOf(newServerVersion), String.valueOf(userId), serverData.getData().getUuid(), serverData.getData().getAccounts_uuid()});
            AccountsTable.deleteWhere(userId, serverData.getData().getUuid(), serverData.getData().getAccounts_uuid());
        } else if (modifyFromServer == 1 || modifyFromServer == 2) {
            DaoSession daoSession = MyApp.getDaoSession();
            UserAccountsTable userAccountsTable = UserAccountsTable.getUserAccounts(userId, serverData.getData().getAccounts_uuid());
            // A record for a ledger this user does not have locally is dropped, and no sync row is
            // written for it.
            if (userAccountsTable == null)
                return; // 用户账本没有找到

            // 找不到的主分类和子分类置空
            String mainCategory = serverData.getData().getMain_category();
            // A main or sub category name that cannot be found locally for this ledger and type is
            // stored as an empty string instead.
            if (!TextUtils.isEmpty(mainCategory)) {
                if (MainCategoryTable.getMainCategory(userAccountsTable, serverData.getData().getAccounts_type(), serverData.getData().getMain_category(), false) == null) {
                    mainCategory = "";
                }
            }
            String subCategory = serverData.getData().getSub_category();
            if (!TextUtils.isEmpty(subCategory)) {
                if (SubCategoryTable.getSubCategory(userAccountsTable, serverData.getData().getAccounts_type(), serverData.getData().getMain_category(), serverData.getData().getSub_category(), false) == null) {
                    subCategory = "";
                }
            }

            // Reuses the local row with the same owner, UUID and ledger UUID, so a repeated server
            // record overwrites that row instead of duplicating it. Otherwise a new entity is
            // filled in.
            AccountsTable accounts = AccountsTable.getAccounts(userId, serverData.getData().getUuid(), serverData.getData().getAccounts_uuid());
            if (accounts == null) {
                accounts = new AccountsTable();
            }
            accounts.setUUID(serverData.getData().getUuid());
            accounts.setSubCategory(subCategory);
            accounts.setMainCategory(mainCategory);
            accounts.setAccountsTs(serverData.getData().getAccounts_ts());
            accounts.setAccountsType(serverData.getData().getAccounts_type());
            accounts.setAccountsUUID(serverData.getData().getAccounts_uuid());
            accounts.setPrice(serverData.getData().getPrice());
            accounts.setRemark(serverData.getData().getRemark());
            accounts.setUserId(userId);
            accounts.setWriteTs(serverData.getData().getWrite_ts());
            // After insertOrReplace the entity carries its local id, which the sync-row lookup and
            // the new sync row below depend on.
            daoSession.getAccountsTableDao().insertOrReplace(accounts);
            AccountsSyncTable syncTable = getAccountsSync(accounts.getId());
            if (syncTable == null) {
                syncTable = new AccountsSyncTable();
                syncTable.localId = accounts.getId();
                syncTable.userId = accounts.getUserId();
                syncTable.UUID = accounts.getUUID();
                syncTable.accountsUUID = accounts.getAccountsUUID();
            }
            // Stored as synced at the server's version, so queryWaitSyncData will not send the
            // record back.
            syncTable.lastVersion = newServerVersion;
            syncTable.modify = 0;
            daoSession.getAccountsSyncTableDao().insertOrReplace(syncTable);
        }
    }

    /**
     * Returns the first sync row for the local id, or null if none exists.
     */
    private static AccountsSyncTable getAccountsSync(long localId) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<AccountsSyncTable> list = daoSession.queryBuilder(AccountsSyncTable.class)
                .where(AccountsSyncTableDao.Properties.LocalId.eq(localId))
                .limit(1)
                .list();
        if (list.size() == 0)
            return null;
        return list.get(0);
    }

    /**
     * Returns localId, the accounting row's id, rather than this sync row's own id.
     */
    @Override
    public Long getLocalPrimaryKey() {
        return this.localId;
    }

    /**
     * The ledger UUID followed directly by the record UUID, with no separator. A null part appears
     * as the text "null".
     */
    @Override
    public String getSelfUnique() {
        return this.accountsUUID + this.UUID;
    }
}
