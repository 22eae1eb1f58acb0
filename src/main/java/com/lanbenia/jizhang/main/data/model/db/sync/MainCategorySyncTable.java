package com.lanbenia.jizhang.main.data.model.db.sync;

import android.text.TextUtils;

import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.AccountsTableDao;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.database.greenDao.db.MainCategorySyncTableDao;
import com.lanbenia.jizhang.database.greenDao.db.MainCategoryTableDao;
import com.lanbenia.jizhang.database.greenDao.db.SubCategoryTableDao;
import com.lanbenia.jizhang.database.greenDao.db.UserAccountsTableDao;
import com.lanbenia.jizhang.main.data.model.ServerMainCategory;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SearchLocalDataInter;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.util.UUIDUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

@Entity(nameInDb = "MAIN_CATEGORY_SYNC_TABLE")
public class MainCategorySyncTable implements SearchLocalDataInter {
    @Id
    Long id;
    @Property(nameInDb = "LOCAL_ID")
    @NotNull
    Long localId;
    @Property(nameInDb = "USER_ID")
    @NotNull
    Long userId;
    @Property(nameInDb = "ACCOUNTS_UUID")
    String accountsUUID;
    @Property(nameInDb = "UUID")
    String UUID;
    @Property(nameInDb = "LAST_VERSION")
    @NotNull
    Integer lastVersion = -1;
    @Property(nameInDb = "MODIFY")  // 0 无修改 1增加 2修改 -1删除 同步后变为0
    @NotNull
    Integer modify = 1;
    @Generated(hash = 377446957)
    public MainCategorySyncTable(Long id, @NotNull Long localId,
            @NotNull Long userId, String accountsUUID, String UUID,
            @NotNull Integer lastVersion, @NotNull Integer modify) {
        this.id = id;
        this.localId = localId;
        this.userId = userId;
        this.accountsUUID = accountsUUID;
        this.UUID = UUID;
        this.lastVersion = lastVersion;
        this.modify = modify;
    }
    @Generated(hash = 763762395)
    public MainCategorySyncTable() {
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
    public String getAccountsUUID() {
        return this.accountsUUID;
    }
    public void setAccountsUUID(String accountsUUID) {
        this.accountsUUID = accountsUUID;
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
    public static void attachUserId(long userId) {
        MyApp.getDaoSession().getDatabase().execSQL("UPDATE MAIN_CATEGORY_SYNC_TABLE SET USER_ID=? WHERE USER_ID=?", new Long[]{userId, 0L});
    }
    public static void flushDataFromLocalDataBase() {
        String sql = "INSERT INTO MAIN_CATEGORY_SYNC_TABLE (LOCAL_ID, USER_ID, ACCOUNTS_UUID, UUID, LAST_VERSION, MODIFY) " +
                "SELECT MAIN_CATEGORY_TABLE._id, USER_ACCOUNTS_TABLE.USER_ID, MAIN_CATEGORY_TABLE.ACCOUNTS_UUID, MAIN_CATEGORY_TABLE.UUID, ?, ? FROM MAIN_CATEGORY_TABLE " +
                "INNER JOIN USER_ACCOUNTS_TABLE ON MAIN_CATEGORY_TABLE.ACCOUNTS_UUID = USER_ACCOUNTS_TABLE.UUID " +
                "WHERE NOT EXISTS (SELECT * FROM MAIN_CATEGORY_SYNC_TABLE WHERE MAIN_CATEGORY_SYNC_TABLE.LOCAL_ID = MAIN_CATEGORY_TABLE._id)";
        MyApp.getDaoSession().getDatabase().execSQL(sql, new Integer[]{-1, 1});
    }
    public static void saveSyncData(MainCategoryTable mainCategoryTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<MainCategorySyncTable> list = daoSession.queryBuilder(MainCategorySyncTable.class)
                .where(MainCategorySyncTableDao.Properties.LocalId.eq(mainCategoryTable.getId()))
                .limit(1)
                .list();
        if (list.size() != 0) {
            MainCategorySyncTable instance = list.get(0);
            instance.setModify(2);
            daoSession.getMainCategorySyncTableDao().insertOrReplace(instance);
        } else {
            MainCategorySyncTableDao dao = daoSession.getMainCategorySyncTableDao();
            List<UserAccountsTable> userAccountsList = daoSession.queryBuilder(UserAccountsTable.class)
                    .where(UserAccountsTableDao.Properties.UUID.eq(mainCategoryTable.getAccountsUUID()))
                    .limit(1).list();
            UserAccountsTable userAccounts = userAccountsList.get(0);
            MainCategorySyncTable instance = new MainCategorySyncTable();
            instance.setLocalId(mainCategoryTable.getId());
            instance.setUserId(userAccounts.getUserId());
            instance.setUUID(mainCategoryTable.getUUID());
            instance.setAccountsUUID(mainCategoryTable.getAccountsUUID());
            instance.setLastVersion(-1);
            instance.setModify(1);
            dao.insertOrReplace(instance);
        }
    }
    public static void deleteSyncData(MainCategoryTable mainCategoryTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<MainCategorySyncTable> list = daoSession.queryBuilder(MainCategorySyncTable.class)
                .where(MainCategorySyncTableDao.Properties.LocalId.eq(mainCategoryTable.getId()))
                .limit(1)
                .list();
        if (list.size() == 0)
            return;
        MainCategorySyncTableDao dao = daoSession.getMainCategorySyncTableDao();
        MainCategorySyncTable instance = list.get(0);
        if (instance.getLastVersion() == -1) {
            dao.delete(instance);
        } else {
            instance.setModify(-1);
            dao.insertOrReplace(instance);
        }
    }
    public static MainCategorySyncTable getMainCategorySync(long mainCategoryId) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<MainCategorySyncTable> list = daoSession.queryBuilder(MainCategorySyncTable.class)
                .where(MainCategorySyncTableDao.Properties.LocalId.eq(mainCategoryId))
                .limit(1)
                .list();
        if (list.size() == 0)
            return null;
        else
            return list.get(0);
    }
    public static void deleteSyncData(String accountsUUID) {
        DaoSession daoSession = MyApp.getDaoSession();
        Database database = daoSession.getDatabase();
        database.execSQL("DELETE FROM MAIN_CATEGORY_SYNC_TABLE WHERE LAST_VERSION = ? AND ACCOUNTS_UUID = ?", new String[]{String.valueOf(-1), accountsUUID});
        database.execSQL("UPDATE MAIN_CATEGORY_SYNC_TABLE SET MODIFY = ? WHERE LAST_VERSION <> ? AND ACCOUNTS_UUID = ?", new String[]{String.valueOf(-1), String.valueOf(-1), accountsUUID});
    }
    public static List<MainCategorySyncTable> queryWaitSyncData(long userId) {
        DaoSession daoSession = MyApp.getDaoSession();
        QueryBuilder<MainCategorySyncTable> queryBuilder = daoSession.queryBuilder(MainCategorySyncTable.class);
        return queryBuilder
                .where(MainCategorySyncTableDao.Properties.Modify.notEq(0), MainCategorySyncTableDao.Properties.UserId.eq(userId))
                .list();
    }
    public static void updateLocalData(List<ServerMainCategory> allData, long userId, ServerMainCategory data, int action, int lastVersion) {
        if (action == -1) {
            DaoSession daoSession = MyApp.getDaoSession();
            daoSession.getDatabase().execSQL("UPDATE MAIN_CATEGORY_SYNC_TABLE SET MODIFY = ?, LAST_VERSION = ? WHERE USER_ID = ? AND ACCOUNTS_UUID = ? AND UUID = ?",
                    new String[]{String.valueOf(0), String.valueOf(lastVersion), String.valueOf(userId), data.getData().getAccounts_uuid(), data.getData().getUuid()});
            MainCategoryTable mainCategory = MainCategoryTable.getMainCategory(userId, data.getData().getAccounts_uuid(), data.getData().getUuid());
            boolean existSameNameWithMainCategory = false;
            for (ServerMainCategory serverMainCategory : allData) {
                if (serverMainCategory.getMeta().getAction() == -1) {
                    continue;
                }
                if (serverMainCategory.getData().getAccounts_uuid().equals(data.getData().getAccounts_uuid())
                        && serverMainCategory.getData().getUuid().equals(data.getData().getUuid())) {
                    continue;
                }
                if (serverMainCategory.getData().getAccounts_uuid().equals(data.getData().getAccounts_uuid())
                        && serverMainCategory.getData().getAccounts_type() == data.getData().getAccounts_type()
                        && serverMainCategory.getData().getName().equals(data.getData().getName())) {
                    existSameNameWithMainCategory = true;
                    break;
                }
            }
            if (mainCategory != null) {
                if (existSameNameWithMainCategory == false) {
                    QueryBuilder<SubCategoryTable> subCategoryQueryBuilder = daoSession.queryBuilder(SubCategoryTable.class);
                    List<SubCategoryTable> subCategoryList = subCategoryQueryBuilder
                            .where(SubCategoryTableDao.Properties.UserId.eq(userId),
                                    SubCategoryTableDao.Properties.AccountsUUID.eq(data.getData().getAccounts_uuid()),
                                    SubCategoryTableDao.Properties.AccountsType.eq(data.getData().getAccounts_type()),
                                    SubCategoryTableDao.Properties.MainName.eq(mainCategory.getName()))
                            .list();
                    List<Long> subCategoryId = new ArrayList<>();
                    for (SubCategoryTable scg : subCategoryList)
                        subCategoryId.add(scg.getId());
                    // 所有子分类同步表加上删除操作
                    StringBuilder sb = new StringBuilder();
                    int size = subCategoryId.size();
                    for (int i = 0; i < size; ++i) {
                        sb.append(subCategoryId.get(i));
                        if (i < size - 1)
                            sb.append(",");
                    }
                    String subCategoryIds = sb.toString();
                    if (!TextUtils.isEmpty(subCategoryIds)) {
                        // 将所有子分类同步表相关数据加上操作
                        String sql = "UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY = ? WHERE LOCAL_ID IN (%s)";
                        sql = String.format(sql, subCategoryIds);
                        daoSession.getDatabase().execSQL(sql, new Integer[]{-1});
                    }
                    // 所有相关账单同步表加上修改操作（账单保留，只清空分类）
                    QueryBuilder<AccountsTable> accountsQueryBuilder = daoSession.queryBuilder(AccountsTable.class);
                    List<AccountsTable> accountsList = accountsQueryBuilder
                            .where(AccountsTableDao.Properties.UserId.eq(userId),
                                    AccountsTableDao.Properties.AccountsUUID.eq(data.getData().getAccounts_uuid()),
                                    AccountsTableDao.Properties.AccountsType.eq(data.getData().getAccounts_type()),
                                    AccountsTableDao.Properties.MainCategory.eq(mainCategory.getName()))
                            .list();
                    List<Long> accountsId = new ArrayList<>();
                    for (AccountsTable account : accountsList)
                        accountsId.add(account.getId());
                    StringBuilder sb1 = new StringBuilder();
                    int size1 = accountsId.size();
                    for (int i = 0; i < size1; ++i) {
                        sb1.append(accountsId.get(i));
                        if (i < size1 - 1)
                            sb1.append(",");
                    }
                    String accountsIds = sb1.toString();
                    if (!TextUtils.isEmpty(accountsIds)) {
                        String sql = "UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY= ? WHERE LOCAL_ID IN (%s)";
                        sql = String.format(sql, accountsIds);
                        daoSession.getDatabase().execSQL(sql, new Integer[]{2});
                    }

                    // 删除指定大分类下所有子分类
                    SubCategoryTable.deleteWhere(
                            userId,
                            data.getData().getAccounts_uuid(),
                            data.getData().getAccounts_type(),
                            mainCategory.getName());

                    // 将账单表所有大分类为此大分类的记录改为未知分类
                    String accountsSql = "UPDATE ACCOUNTS_TABLE SET MAIN_CATEGORY=\"\", SUB_CATEGORY=\"\" " +
                            "WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ?";
                    daoSession.getDatabase().execSQL(accountsSql, new String[]{
                            data.getData().getAccounts_uuid(),
                            String.valueOf(userId),
                            String.valueOf(data.getData().getAccounts_type()),
                            mainCategory.getName()});
                }
                daoSession.getMainCategoryTableDao().delete(mainCategory);
            }
        } else if (action == 1 || action == 2) {
                DaoSession daoSession = MyApp.getDaoSession();
                UserAccountsTable userAccounts = UserAccountsTable.getUserAccounts(userId, data.getData().getAccounts_uuid());
                if (userAccounts == null)
                    return;
                MainCategoryTable mainCategory = MainCategoryTable.getMainCategory(userAccounts, data.getData().getUuid());
                boolean mainCategoryExists = mainCategory != null;
                String oldMainCategoryName = null;
                if (mainCategory == null)
                    mainCategory = new MainCategoryTable();
                else
                    oldMainCategoryName = mainCategory.getName();
                mainCategory.setName(data.getData().getName());
                mainCategory.setWeight(data.getData().getWeight());
                mainCategory.setCreateTs(data.getData().getCreate_ts());
                mainCategory.setIcon(data.getData().getIcon());
                mainCategory.setAccountsType(data.getData().getAccounts_type());
                mainCategory.setAccountsUUID(data.getData().getAccounts_uuid());
                mainCategory.setUserId(userId);
                mainCategory.setUUID(data.getData().getUuid());

                MainCategoryTableDao dao = daoSession.getMainCategoryTableDao();
                MainCategoryTable sameNameMainCategory = MainCategoryTable.getOtherSameNameMainCategory(userAccounts,
                        data.getData().getUuid(),
                        data.getData().getAccounts_type(),
                        data.getData().getName());
                int syncStatus = 0;
                if (sameNameMainCategory != null) {
                    String name = mainCategory.getName();
                    // 处理数据库唯一性主键冲突的问题
                    mainCategory.setName(UUIDUtils.gen());
                    dao.insertOrReplace(mainCategory);
                    handleMainCategorySyncTable(daoSession, mainCategory, userId, lastVersion, -1);
                    dao.delete(mainCategory);

                    mainCategory.setId(sameNameMainCategory.getId());
                    mainCategory.setUUID(sameNameMainCategory.getUUID());
                    mainCategory.setName(name);
                    syncStatus = 2;
                }
                dao.insertOrReplace(mainCategory);
                handleMainCategorySyncTable(daoSession, mainCategory, userId, lastVersion, syncStatus);

                if (mainCategoryExists) {
                    // 修改所有子分类
                    daoSession.getDatabase().execSQL("UPDATE SUB_CATEGORY_TABLE SET MAIN_NAME = ? WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_NAME = ?",
                            new String[]{mainCategory.getName(),
                                    mainCategory.getAccountsUUID(),
                                    String.valueOf(mainCategory.getUserId()),
                                    String.valueOf(mainCategory.getAccountsType()),
                                    oldMainCategoryName});
                    // 所有子分类同步表加上修改操作
                    QueryBuilder<SubCategoryTable> subCategoryQueryBuilder = daoSession.queryBuilder(SubCategoryTable.class);
                    List<SubCategoryTable> subCategoryList = subCategoryQueryBuilder
                            .where(SubCategoryTableDao.Properties.UserId.eq(userId),
                                    SubCategoryTableDao.Properties.AccountsUUID.eq(mainCategory.getAccountsUUID()),
                                    SubCategoryTableDao.Properties.AccountsType.eq(mainCategory.getAccountsType()),
                                    SubCategoryTableDao.Properties.MainName.eq(mainCategory.getName()))
                            .list();
                    List<Long> subCategoryId = new ArrayList<>();
                    for (SubCategoryTable subCategory : subCategoryList)
                        subCategoryId.add(subCategory.getId());
                    StringBuilder sb = new StringBuilder();
                    int size = subCategoryId.size();
                    for (int i = 0; i < size; ++i) {
                        sb.append(subCategoryId.get(i));
                        if (i < size - 1)
                            sb.append(",");
                    }
                    String subCategoryIds = sb.toString();
                    if (!TextUtils.isEmpty(subCategoryIds)) {
                        String sql = "UPDATE SUB_CATEGORY_SYNC_TABLE SET MODIFY= ? WHERE LOCAL_ID IN (%s)";
                        sql = String.format(sql, subCategoryIds);
                        // 将所有子分类同步表相关数据加上操作
                        daoSession.getDatabase().execSQL(sql, new Integer[]{2});
                    }
                    // 修改所有相关记录
                    daoSession.getDatabase().execSQL("UPDATE ACCOUNTS_TABLE SET MAIN_CATEGORY = ? WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ?",
                            new String[]{mainCategory.getName(),
                                    mainCategory.getAccountsUUID(),
                                    String.valueOf(mainCategory.getUserId()),
                                    String.valueOf(mainCategory.getAccountsType()),
                                    oldMainCategoryName});

                    // 所有相关账单同步表加上修改操作
                    QueryBuilder<AccountsTable> accountsQueryBuilder = daoSession.queryBuilder(AccountsTable.class);
                    List<AccountsTable> accountsList = accountsQueryBuilder
                            .where(AccountsTableDao.Properties.UserId.eq(userId),
                                    AccountsTableDao.Properties.AccountsUUID.eq(mainCategory.getAccountsUUID()),
                                    AccountsTableDao.Properties.AccountsType.eq(mainCategory.getAccountsType()),
                                    AccountsTableDao.Properties.MainCategory.eq(mainCategory.getName()))
                            .list();
                    List<Long> accountsId = new ArrayList<>();
                    for (AccountsTable account : accountsList)
                        accountsId.add(account.getId());
                    StringBuilder sb1 = new StringBuilder();
                    int size1 = accountsId.size();
                    for (int i = 0; i < size1; ++i) {
                        sb1.append(accountsId.get(i));
                        if (i < size1 - 1)
                            sb1.append(",");
                    }
                    String accountsIds = sb1.toString();
                    if (!TextUtils.isEmpty(accountsIds)) {
                        String sql = "UPDATE ACCOUNTS_SYNC_TABLE SET MODIFY= ? WHERE LOCAL_ID IN (%s)";
                        sql = String.format(sql, accountsIds);
                        // 将所有相关账单同步表数据加上修改操作
                        daoSession.getDatabase().execSQL(sql, new Integer[]{2});
                    }
                }
            }
    }

    private static void handleMainCategorySyncTable(DaoSession daoSession, MainCategoryTable mainCategory, long userId, int lastVersion, int syncStatus) {
        MainCategorySyncTable syncMainCategory = MainCategorySyncTable.getMainCategorySync(mainCategory.getId());
        if (syncMainCategory == null) {
            syncMainCategory = new MainCategorySyncTable();
            syncMainCategory.setLocalId(mainCategory.getId());
            syncMainCategory.setUserId(userId);
            syncMainCategory.setAccountsUUID(mainCategory.getAccountsUUID());
            syncMainCategory.setUUID(mainCategory.getUUID());
        }
        syncMainCategory.setLastVersion(lastVersion);
        syncMainCategory.setModify(syncStatus);
        daoSession.getMainCategorySyncTableDao().insertOrReplace(syncMainCategory);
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
        StringBuilder sb = new StringBuilder();
        int size = successIds.size();
        for (int i = 0; i < size; ++i) {
            sb.append(successIds.get(i));
            if (i < size - 1)
                sb.append(",");
        }
        String successIdsStr = sb.toString();
        if (!TextUtils.isEmpty(successIdsStr)) {
            String sql = "UPDATE MAIN_CATEGORY_SYNC_TABLE SET MODIFY= ?, LAST_VERSION = LAST_VERSION + 1 WHERE _id IN (%s)";
            sql = String.format(sql, successIdsStr);
            // 将已推送的大分类同步记录标记为已同步并升级版本
            daoSession.getDatabase().execSQL(sql, new Integer[]{0});
        }
    }
}
