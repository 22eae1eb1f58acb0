package com.lanbenia.jizhang.main.data.model.db.sync;

import android.text.TextUtils;

import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.AccountsTableDao;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.database.greenDao.db.SubCategorySyncTableDao;
import com.lanbenia.jizhang.database.greenDao.db.SubCategoryTableDao;
import com.lanbenia.jizhang.database.greenDao.db.UserAccountsTableDao;
import com.lanbenia.jizhang.main.data.model.ServerSubCategory;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SearchLocalDataInter;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.util.UUIDUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

import java.util.ArrayList;
import java.util.List;

@Entity
public class SubCategorySyncTable implements SearchLocalDataInter {
    @Id(autoincrement = true)
    Long id;

    Long localId;
    Long userId;
    String accountsUUID;
    String UUID;

    Integer lastVersion = -1;
    Integer modify = 1;

    @Generated(hash = 999171921)
    public SubCategorySyncTable(Long id, Long localId, Long userId,
            String accountsUUID, String UUID, Integer lastVersion, Integer modify) {
        this.id = id;
        this.localId = localId;
        this.userId = userId;
        this.accountsUUID = accountsUUID;
        this.UUID = UUID;
        this.lastVersion = lastVersion;
        this.modify = modify;
    }

    @Generated(hash = 1537690021)
    public SubCategorySyncTable() {
    }

    @Override
    public  Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAccountsUUID() {
        return accountsUUID;
    }

    public void setAccountsUUID(String accountsUUID) {
        this.accountsUUID = accountsUUID;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public Integer getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(Integer lastVersion) {
        this.lastVersion = lastVersion;
    }

    public Integer getModify() {
        return modify;
    }

    public void setModify(Integer modify) {
        this.modify = modify;
    }

    public static void attachUserId(long userId) {
        DaoSession daoSession = MyApp.getDaoSession();
        daoSession.getDatabase().execSQL("UPDATE SUB_CATEGORY_SYNC_TABLE SET USER_ID=? WHERE USER_ID=?",
                 new Long[]{userId, 0L});
    }
    public static void flushDataFromLocalDataBase() {
        DaoSession daoSession = MyApp.getDaoSession();
        daoSession.getDatabase().execSQL("INSERT INTO SUB_CATEGORY_SYNC_TABLE (LOCAL_ID, USER_ID, ACCOUNTS_UUID, UUID, LAST_VERSION, MODIFY) SELECT " +
                "SUB_CATEGORY_TABLE._id, USER_ACCOUNTS_TABLE.USER_ID, SUB_CATEGORY_TABLE.ACCOUNTS_UUID, SUB_CATEGORY_TABLE.UUID, ?, ? " +
                        "FROM SUB_CATEGORY_TABLE INNER JOIN USER_ACCOUNTS_TABLE ON SUB_CATEGORY_TABLE.ACCOUNTS_UUID = USER_ACCOUNTS_TABLE.UUID " +
                        "WHERE NOT EXISTS (SELECT * FROM SUB_CATEGORY_SYNC_TABLE WHERE SUB_CATEGORY_SYNC_TABLE.LOCAL_ID = SUB_CATEGORY_TABLE._id)",
                new Integer[]{-1, 1});
    }

    public static void saveSyncData(SubCategoryTable subCategoryTable) {
        DaoSession daoSession = MyApp.getDaoSession();

        List<SubCategorySyncTable> list =
                daoSession.queryBuilder(SubCategorySyncTable.class)
                        .where(SubCategorySyncTableDao.Properties.LocalId.eq(subCategoryTable.getId()))
                        .limit(1)
                        .list();
        if (list.size() != 0) {
            SubCategorySyncTable syncTable = list.get(0);
            syncTable.modify = 2;
            daoSession.getSubCategorySyncTableDao().insertOrReplace(syncTable);
        } else {
            SubCategorySyncTableDao subCategorySyncTableDao = daoSession.getSubCategorySyncTableDao();
            List<UserAccountsTable> accountsTables = daoSession.queryBuilder(UserAccountsTable.class)
                    .where(UserAccountsTableDao.Properties.UUID.eq(subCategoryTable.getAccountsUUID()))
                    .limit(1)
                    .list();

            UserAccountsTable accountsTable = accountsTables.get(0);

            SubCategorySyncTable syncTable = new SubCategorySyncTable();
            syncTable.localId = subCategoryTable.getId();
            syncTable.userId = accountsTable.getUserId();
            syncTable.UUID = subCategoryTable.getUUID();
            syncTable.accountsUUID = subCategoryTable.getAccountsUUID();
            syncTable.lastVersion = -1;
            syncTable.modify = 1;

            subCategorySyncTableDao.insertOrReplace(syncTable);
        }
    }

    public static void deleteSyncData(SubCategoryTable subCategoryTable) {
        DaoSession daoSession = MyApp.getDaoSession();

        List<SubCategorySyncTable> list =
                daoSession.queryBuilder(SubCategorySyncTable.class)
                        .where(SubCategorySyncTableDao.Properties.LocalId.eq(subCategoryTable.getId()))
                        .limit(1)
                        .list();
        if (list.size() != 0) {
            SubCategorySyncTableDao subCategorySyncTableDao = daoSession.getSubCategorySyncTableDao();
            SubCategorySyncTable syncTable = list.get(0);
            if (syncTable.lastVersion == -1) {
                subCategorySyncTableDao.delete(syncTable);
            } else {
                syncTable.modify = -1;
                subCategorySyncTableDao.insertOrReplace(syncTable);
            }
        }
    }
    public static void updateSyncData(List<Long> localIds) {
        if (localIds == null || localIds.size() == 0)
            return;

        DaoSession daoSession = MyApp.getDaoSession();

        StringBuilder localIdsStr = new StringBuilder();

        for (int i = 0; i < localIds.size(); i++) {
            localIdsStr.append(localIds.get(i));

            if (i < localIds.size() - 1) {
                localIdsStr.append(",");
            }
        }
        String localIdsAll = localIdsStr.toString();

        if (!TextUtils.isEmpty(localIdsAll)) {
            String sql = String.format("UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY = ? WHERE MODIFY = ? AND LOCAL_ID IN (%s)", localIdsAll);
            daoSession.getDatabase().execSQL(sql, new Integer[]{2, 0});
        }
    }

    public static void deleteSyncData(List<Long> localIds) {
        if (localIds == null || localIds.size() == 0)
            return;

        DaoSession daoSession = MyApp.getDaoSession();

        StringBuilder localIdsStr = new StringBuilder();

        for (int i=0; i<localIds.size(); i++) {
            localIdsStr.append(localIds.get(i));

            if (i < localIds.size() - 1) {
                localIdsStr.append(",");
            }
        }
        String localIdsAll = localIdsStr.toString();

        if (!TextUtils.isEmpty(localIdsAll)) {
            String sql = String.format("DELETE FROM SUB_CATEGORY_SYNC_TABLE WHERE LAST_VERSION = ? AND LOCAL_ID IN (%s)", localIdsAll);
            daoSession.getDatabase().execSQL(sql, new Integer[]{-1});

            sql = String.format("UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY = ? WHERE LAST_VERSION <> ? AND LOCAL_ID IN (%s)", localIdsAll);
            daoSession.getDatabase().execSQL(sql, new Integer[]{-1, -1});
        }
    }

    public static void deleteSyncData(String accountsUuid) {
        DaoSession daoSession = MyApp.getDaoSession();

        daoSession.getDatabase().execSQL("DELETE FROM SUB_CATEGORY_SYNC_TABLE WHERE LAST_VERSION = ? AND ACCOUNTS_UUID = ?",
               new String[]{String.valueOf(-1), accountsUuid});

        daoSession.getDatabase().execSQL("UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY = ? WHERE LAST_VERSION <> ? AND ACCOUNTS_UUID = ?",
                new String[]{String.valueOf(-1), String.valueOf(-1), accountsUuid});
    }

    public static List<SubCategorySyncTable> queryWaitSyncData(long userId) {
        return MyApp.getDaoSession().queryBuilder(SubCategorySyncTable.class)
                .where(SubCategorySyncTableDao.Properties.Modify.notEq(0),
                        SubCategorySyncTableDao.Properties.UserId.eq(userId))
                .list();
    }

    public static void updateLocalData(List<ServerSubCategory> waitList, long userId, ServerSubCategory scs, int action, int lastVersion) {
        if (action == -1) {
            DaoSession daoSession = MyApp.getDaoSession();

            //不管冲没冲突，这条数据都是要移除的
            daoSession.getDatabase().execSQL("UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY = ?, LAST_VERSION = ?" +
                            " WHERE USER_ID = ? AND ACCOUNTS_UUID = ? AND UUID = ?",
                    new String[]{String.valueOf(0),
                            String.valueOf(lastVersion),
                            String.valueOf(userId),
                            scs.getData().getAccounts_uuid(),
                            scs.getData().getUuid()});

            SubCategoryTable subCategoryTable = SubCategoryTable.getSubCategory(userId, scs.getData().getAccounts_uuid(), scs.getData().getUuid());

            //是否在等待队列中有同主分类名称，同子分类名称
            boolean hasSame = false;
            for (ServerSubCategory waitSubCategory : waitList) {
                if (waitSubCategory.getMeta().getAction() != -1 && //不是删除类型的数据
                        !(waitSubCategory.getData().getAccounts_uuid().equals(scs.getData().getAccounts_uuid())
                                && waitSubCategory.getData().getUuid().equals(scs.getData().getUuid())) && //与当前处理的UUID不能是同一个
                                waitSubCategory.getData().getAccounts_uuid().equals(scs.getData().getAccounts_uuid()) && //同账本UUID
                                waitSubCategory.getData().getAccounts_type() == scs.getData().getAccounts_type() && //同账本类型
                                waitSubCategory.getData().getMain_name().equals(scs.getData().getMain_name()) && //同主分类名称
                                waitSubCategory.getData().getName().equals(scs.getData().getName())
                        ) { //同子分类名称
                    hasSame = true;
                    break;
                }
            }

            if (subCategoryTable == null) {
                return;
            }

            if (!hasSame) {
                List<AccountsTable> delAccountsTable =
                        daoSession.queryBuilder(AccountsTable.class)
                                .where(AccountsTableDao.Properties.UserId.eq(userId),
                                        AccountsTableDao.Properties.AccountsUUID.eq(scs.getData().getAccounts_uuid()),
                                        AccountsTableDao.Properties.AccountsType.eq(scs.getData().getAccounts_type()),
                                        AccountsTableDao.Properties.MainCategory.eq(subCategoryTable.getMainName()),
                                        AccountsTableDao.Properties.SubCategory.eq(subCategoryTable.getName())).list();

                List<Long> accountsLocalIds = new ArrayList<>();
                for (AccountsTable accountsTable : delAccountsTable) {
                    accountsLocalIds.add(accountsTable.getId());
                }

                StringBuilder localIdsStr = new StringBuilder();

                for (int i=0; i<accountsLocalIds.size(); i++) {
                    localIdsStr.append(accountsLocalIds.get(i));

                    if (i < accountsLocalIds.size() - 1) {
                        localIdsStr.append(",");
                    }
                }

                String idsAll = localIdsStr.toString();
                if (!TextUtils.isEmpty(idsAll)) {
                    String sql = String.format("UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY= ? WHERE LOCAL_ID IN (%s)", idsAll);
                    daoSession.getDatabase().execSQL(sql, new Integer[]{2});
                }

                daoSession.getDatabase().execSQL("UPDATE ACCOUNTS_TABLE SET MAIN_CATEGORY=\"\", SUB_CATEGORY=\"\"" +
                                " WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ? AND SUB_CATEGORY = ?",
                        new String[]{scs.getData().getAccounts_uuid(),
                                String.valueOf(userId),
                                String.valueOf(scs.getData().getAccounts_type()),
                                subCategoryTable.getMainName(),
                                subCategoryTable.getName()});
            }
            daoSession.getSubCategoryTableDao().delete(subCategoryTable);
        } else if (action == 1 || action == 2) { //服务端插入或更新操作
            DaoSession daoSession = MyApp.getDaoSession();

            UserAccountsTable userAccountsTable = UserAccountsTable.getUserAccounts(userId, scs.getData().getAccounts_uuid());
            if (userAccountsTable == null) {
                return;
            }

            MainCategoryTable mainCategoryTable =
                    MainCategoryTable.getMainCategory(userAccountsTable, scs.getData().getAccounts_type(), scs.getData().getMain_name(), false);
            if (mainCategoryTable == null) {
                return;
            }

            SubCategoryTable subCategoryTable = SubCategoryTable.getSubCategory(userId, scs.getData().getAccounts_uuid(), scs.getData().getUuid());

            String backupOldName;
            boolean existed = subCategoryTable != null;
            if (subCategoryTable == null) {
                backupOldName = null;
                subCategoryTable = new SubCategoryTable();
            } else {
                backupOldName = subCategoryTable.getName();
            }

            subCategoryTable.setName(scs.getData().getName());
            subCategoryTable.setMainName(scs.getData().getMain_name());
            subCategoryTable.setWeight(scs.getData().getWeight());
            subCategoryTable.setCreateTs(scs.getData().getCreate_ts());
            subCategoryTable.setIcon(scs.getData().getIcon());
            subCategoryTable.setAccountsType(scs.getData().getAccounts_type());
            subCategoryTable.setAccountsUUID(scs.getData().getAccounts_uuid());
            subCategoryTable.setUserId(userId);
            subCategoryTable.setUUID(scs.getData().getUuid());
            subCategoryTable.setCount(scs.getData().getCount());

            SubCategoryTableDao subCategoryTableDao = daoSession.getSubCategoryTableDao();

            SubCategoryTable dbSub = SubCategoryTable.getOtherSameNameSubCategory(
                    userAccountsTable,
                    scs.getData().getUuid(),
                    scs.getData().getAccounts_type(),
                    scs.getData().getMain_name(),
                    scs.getData().getName()
                    );

            int nextHandleAction = 0;
            if (dbSub != null) {
                String dataName = subCategoryTable.getName();
                subCategoryTable.setName(UUIDUtils.gen());
                subCategoryTableDao.insertOrReplace(subCategoryTable);

                handleSubCategorySyncTable(daoSession, subCategoryTable, userId, lastVersion, -1);
                // 移除命名冲突数据
                subCategoryTableDao.delete(subCategoryTable);

                subCategoryTable.setId(dbSub.getId());
                subCategoryTable.setUUID(dbSub.getUUID());
                subCategoryTable.setName(dataName);
                nextHandleAction = 2;
            }

            subCategoryTableDao.insertOrReplace(subCategoryTable);

            handleSubCategorySyncTable(daoSession, subCategoryTable, userId, lastVersion, nextHandleAction);

            if (existed) { //账目表的子分类名称有变化需要更新同步表，还有账目表
                daoSession.getDatabase().execSQL("UPDATE ACCOUNTS_TABLE SET SUB_CATEGORY = ?" +
                                " WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ? AND SUB_CATEGORY = ?",
                        new String[]{subCategoryTable.getName(), subCategoryTable.getAccountsUUID(), String.valueOf(subCategoryTable.getUserId()),
                                String.valueOf(subCategoryTable.getAccountsType()), subCategoryTable.getMainName(), backupOldName});

                List<AccountsTable> accountsTables = daoSession.queryBuilder(AccountsTable.class)
                        .where(AccountsTableDao.Properties.UserId.eq(userId),
                                AccountsTableDao.Properties.AccountsUUID.eq(subCategoryTable.getAccountsUUID()),
                                AccountsTableDao.Properties.AccountsType.eq(subCategoryTable.getAccountsType()),
                                AccountsTableDao.Properties.MainCategory.eq(subCategoryTable.getMainName()),
                                AccountsTableDao.Properties.SubCategory.eq(subCategoryTable.getName())).list();

                List<Long> accountsLocalIds = new ArrayList<>();
                for (AccountsTable accountsTable : accountsTables) {
                    accountsLocalIds.add(accountsTable.getId());
                }

                StringBuilder localIdsStr = new StringBuilder();

                for (int i=0; i<accountsLocalIds.size(); i++) {
                    localIdsStr.append(accountsLocalIds.get(i));

                    if (i < accountsLocalIds.size() - 1) {
                        localIdsStr.append(",");
                    }
                }

                String localIdsAll = localIdsStr.toString();
                if (!TextUtils.isEmpty(localIdsAll)) {
                    String sql = String.format("UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY= ? WHERE LOCAL_ID IN (%s)", localIdsAll);
                    daoSession.getDatabase().execSQL(sql, new Integer[] {2});
                }
            }
        }
    }

    private static void handleSubCategorySyncTable(DaoSession daoSession, SubCategoryTable subCategoryTable, long userId, int lastVersion, int modify) {
        SubCategorySyncTable oldSyncTable = getSubCategorySync(subCategoryTable.getId());
        if (oldSyncTable == null) {
            oldSyncTable = new SubCategorySyncTable();
            oldSyncTable.localId = subCategoryTable.getId();
            oldSyncTable.userId = userId;
            oldSyncTable.accountsUUID = subCategoryTable.getAccountsUUID();
            oldSyncTable.UUID = subCategoryTable.getUUID();
        }
        oldSyncTable.lastVersion = lastVersion;
        oldSyncTable.modify = modify;
        daoSession.getSubCategorySyncTableDao().insertOrReplace(oldSyncTable);
    }
    private static SubCategorySyncTable getSubCategorySync(long subCategoryTableLocalId) {
        List<SubCategorySyncTable> list =
                MyApp.getDaoSession().queryBuilder(SubCategorySyncTable.class)
                .where(SubCategorySyncTableDao.Properties.LocalId.eq(subCategoryTableLocalId))
                .limit(1)
                .list();
        if (list.size() == 0)
            return null;
        return list.get(0);
    }

    @Override
    public Long getLocalPrimaryKey() {
        return localId;
    }

    @Override
    public String getSelfUnique() {
        return accountsUUID + UUID;
    }

    public static void pushSuccess(List<Long> successIds) {
        DaoSession daoSession = MyApp.getDaoSession();

        StringBuilder successIdsStr = new StringBuilder();

        for (int i=0; i<successIds.size(); i++) {
            successIdsStr.append(successIds.get(i));

            if (i < successIds.size() - 1) {
                successIdsStr.append(",");
            }
        }
        String successIdsAll = successIdsStr.toString();

        if (!TextUtils.isEmpty(successIdsAll)) {
            String sql = String.format("UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY= ?, LAST_VERSION = LAST_VERSION + 1 WHERE _id IN (%s)", successIdsAll);
            daoSession.getDatabase().execSQL(sql, new Integer[] {0});
        }
    }
}
