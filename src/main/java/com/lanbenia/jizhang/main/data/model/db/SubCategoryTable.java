/*
 * Stores sub-categories through greenDAO; each row belongs to a user, a ledger UUID, a ledger type
 * and a parent main-category name. Instance methods write the row and then record the change with
 * SubCategorySyncTable. Renaming and deleting also rewrite the MAIN_CATEGORY and SUB_CATEGORY text
 * of matching ACCOUNTS_TABLE rows, because entries are matched to a sub-category by these name
 * strings, and they mark those entries for sync through AccountsSyncTable. Static helpers query,
 * count, bulk-delete, back-fill missing UUIDs or user ids, and copy rows into another ledger. An
 * empty main or sub name resolves to a placeholder built in memory by buildEmptyCategory rather
 * than to a stored row.
 */
package com.lanbenia.jizhang.main.data.model.db;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.AccountsTableDao;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.database.greenDao.db.MainCategoryTableDao;
import com.lanbenia.jizhang.database.greenDao.db.SubCategoryTableDao;
import com.lanbenia.jizhang.main.data.model.WarpSubCategory;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.SubCategorySyncTable;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Each column name is fixed with nameInDb, so renaming a Java field leaves the SQL column names
 * used in the raw statements below unchanged.
 */
@Entity(nameInDb = "SUB_CATEGORY_TABLE")
public class SubCategoryTable {
    /**
     * Left null on new rows so greenDAO assigns the next autoincrement key on insert; copy clears
     * it for exactly that reason.
     */
    @Id(autoincrement = true)
    Long id;
    /**
     * Filled by saveSubCategory or attachUUID when null; the UUID lookup and the self-exclusion in
     * getOtherSameNameSubCategory depend on it.
     */
    @Property(nameInDb = "UUID")
    String UUID;
    @Property(nameInDb = "ACCOUNTS_UUID")
    String accountsUUID;
    /**
     * attachUserId rewrites rows whose value is 0 to a given user id.
     */
    @Property(nameInDb = "USER_ID")
    Long userId;
    //主分类名称
    @Property(nameInDb = "MAIN_NAME")
    String mainName;
    //分类名称
    @Property(nameInDb = "NAME")
    String name;
    //分类图标
    @Property(nameInDb = "ICON")
    String icon;
    //账本形式
    @Property(nameInDb = "ACCOUNTS_TYPE")
    Integer accountsType;
    //使用次数
    @Property(nameInDb = "COUNT")
    Long count = 0L;
    //创建时间
    @Property(nameInDb = "CREATE_TS")
    Long createTs;
    //权重
    @Property(nameInDb = "WEIGHT")
    Integer weight = 0;

    public SubCategoryTable() {
    }

    /**
     * mainCategory fills mainName and subCategory fills name; count and weight are assigned as
     * passed, so a null argument replaces their 0 defaults with null.
     */
    public SubCategoryTable(Long id, String UUID, String accountsUUID,Long userId, String mainCategory, String subCategory, String icon,Integer accountsType, Long count, Long createTs, Integer weight) {
        this.id = id;
        this.UUID = UUID;
        this.accountsUUID = accountsUUID;
        this.userId = userId;
        this.mainName = mainCategory;
        this.name = subCategory;
        this.icon = icon;
        this.accountsType = accountsType;
        this.count = count;
        this.createTs = createTs;
        this.weight = weight;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountsUUID() {
        return this.accountsUUID;
    }

    public void setAccountsUUID(String accountsUUID) {
        this.accountsUUID = accountsUUID;
    }
    public String getMainName() {
        return this.mainName;
    }

    public void setMainName(String mainCategory) {
        this.mainName = mainCategory;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String subCategory) {
        this.name = subCategory;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getAccountsType() {
        return this.accountsType;
    }

    public void setAccountsType(Integer accountsType) {
        this.accountsType = accountsType;
    }

    public Long getCount() {
        return this.count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getCreateTs() {
        return this.createTs;
    }

    public void setCreateTs(Long createTs) {
        this.createTs = createTs;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getUUID() {
        return this.UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * Generates a UUID and takes the current user's id only when those fields are null, so values
     * already set, as in copy, are kept.
     */
    public void saveSubCategory() {
        if (UUID == null) {
            this.UUID = UUIDUtils.gen();
        }
        if (userId == null) {
            this.userId = MyApp.getCurrUserAccounts().getUserId();
        }
        // Plain insert rather than insertOrReplace, so the row must be new; greenDAO writes the
        // generated key back into id.
        MyApp.getDaoSession().getSubCategoryTableDao().insert(this);
        // Recorded for sync only after the insert, so the sync entry sees the final UUID and user
        // id.
        SubCategorySyncTable.saveSyncData(this);
    }

    public void updateSubCategoryCount() {
        // Writes every field of this object, not just count, replacing the stored row that has the
        // same id.
        MyApp.getDaoSession().getSubCategoryTableDao().insertOrReplace(this);
        SubCategorySyncTable.saveSyncData(this);
    }

    /**
     * Renames this sub-category, moves account entries that used the old name to the new one, and
     * marks both the category and those entries for sync.
     */
    public void updateSubCategoryName(String newCategoryName) {
        DaoSession daoSession = MyApp.getDaoSession();
        SubCategoryTableDao subCategoryTableDao = daoSession.getSubCategoryTableDao();
        // Kept before setName so the SQL below can still match entries that carry the old name.
        String oldCategoryName = name;
        // Returns without any write when the name is unchanged.
        if (name.equals(newCategoryName)) {
            return;
        }
        setName(newCategoryName);
        subCategoryTableDao.update(this);
        // Entries are matched on ledger, user, type, main name and old sub name; the numeric
        // values are bound as strings via String.valueOf.
        String sql = "UPDATE ACCOUNTS_TABLE SET SUB_CATEGORY = ? WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ? AND SUB_CATEGORY = ?";
        daoSession.getDatabase().execSQL(sql, new String[]{newCategoryName, accountsUUID, String.valueOf(this.getUserId()), String.valueOf(this.accountsType), mainName, oldCategoryName});
        SubCategorySyncTable.saveSyncData(this);
        // Runs after the SQL update and after setName, so filtering on name now finds the entries
        // just renamed, i.e. the same set the update touched.
        List<AccountsTable> accountsTables = daoSession.queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(this.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(accountsUUID),
                        AccountsTableDao.Properties.AccountsType.eq(accountsType),
                        AccountsTableDao.Properties.MainCategory.eq(mainName),
                        AccountsTableDao.Properties.SubCategory.eq(name))
                .list();

        List<Long> ids = new ArrayList<>();
        for (AccountsTable accountsTable : accountsTables) {
            ids.add(accountsTable.getId());
        }

        // Only the ids are passed on; an empty list is passed when no entry used this
        // sub-category.
        AccountsSyncTable.updateSyncData(ids);
    }

    /**
     * Removes the sub-category and blanks the category names on entries that used it, marking both
     * for sync.
     */
    public void delete() {
        DaoSession daoSession = MyApp.getDaoSession();
        SubCategoryTableDao subCategoryTableDao = daoSession.getSubCategoryTableDao();
        String mainCategoryName = mainName;
        String subCategoryName = name;

        // The sync record is written before the row is removed, while this object still holds its
        // values.
        SubCategorySyncTable.deleteSyncData(this);

        // 修改流水同步状态
        List<AccountsTable> accountsTables = daoSession.queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(this.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(accountsUUID),
                        AccountsTableDao.Properties.AccountsType.eq(accountsType),
                        AccountsTableDao.Properties.MainCategory.eq(mainName),
                        AccountsTableDao.Properties.SubCategory.eq(name))
                .list();

        List<Long> ids = new ArrayList<>();
        for (AccountsTable accountsTable : accountsTables) {
            ids.add(accountsTable.getId());
        }

        AccountsSyncTable.updateSyncData(ids);

        // Deleted by key; the local copies of mainName and name taken above keep the values used
        // by the final SQL.
        subCategoryTableDao.delete(this);

        // Clears both category names on the matching entries, leaving them uncategorised rather
        // than deleting them.
        String sql = "UPDATE ACCOUNTS_TABLE SET MAIN_CATEGORY = \"\", SUB_CATEGORY = \"\"" +
                " WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ? AND SUB_CATEGORY = ?";
        daoSession.getDatabase().execSQL(sql, new String[]{accountsUUID, String.valueOf(this.getUserId()), String.valueOf(accountsType), mainCategoryName, subCategoryName});
    }

    //查询常用分类（按使用次数排序，最多20个）
    @SuppressLint("WrongConstant")
    public static List<SubCategoryTable> queryCommonCategoryList(UserAccountsTable currUserAccounts, int type) {
        // Scoped to the given user, ledger and type; rows whose count is 0 are excluded, so a
        // ledger with no usage returns an empty list.
        return MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                        SubCategoryTableDao.Properties.AccountsType.eq(type),
                        SubCategoryTableDao.Properties.Count.gt(0))
                .orderDesc(SubCategoryTableDao.Properties.Count).limit(20)
                .list();
    }

    /**
     * Builds a lookup from a (main name, sub name) pair to the icon string for one user, ledger
     * and type.
     */
    public static Map<WarpSubCategory, String> getAllSubCategoryIcon(UserAccountsTable currUserAccounts, int type) {
        List<SubCategoryTable> list = MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                        SubCategoryTableDao.Properties.AccountsType.eq(type))
                .list();
        Map<WarpSubCategory, String> map = new HashMap<>();
        for (SubCategoryTable subCategoryTable : list) {
            // The HashMap keys on WarpSubCategory equality; if two rows produce equal keys, the
            // later row's icon overwrites the earlier one.
            map.put(new WarpSubCategory(subCategoryTable.getMainName(), subCategoryTable.getName()), subCategoryTable.getIcon());
        }
        return map;
    }


    /**
     * Covers every type in the ledger, most used first; ties in count keep whatever order SQLite
     * returns.
     */
    public static List<SubCategoryTable> getAllSubCategoryOrderByCount(UserAccountsTable currUserAccounts) {
        return MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()))
                .orderDesc(SubCategoryTableDao.Properties.Count)
                .list();
    }

    public static long getAllSubCategoryCount(UserAccountsTable accountsTable) {
        QueryBuilder<SubCategoryTable> queryBuilder = MyApp.getDaoSession()
                .queryBuilder(SubCategoryTable.class);
        // Stays 0 when the count query throws DaoException, which the empty catch ignores, so a
        // failure reads as an empty ledger.
        long count = 0;
        try {
            count = queryBuilder
                    .where(SubCategoryTableDao.Properties.UserId.eq(accountsTable.getUserId()),
                            SubCategoryTableDao.Properties.AccountsUUID.eq(accountsTable.getUUID()))
                    .count();
        } catch (DaoException e) {

        }
        return count;
    }

    //获取默认子分类
    public static SubCategoryTable getDefaultSubCategory(UserAccountsTable currUserAccounts, int type) {
        // Picks the highest-ranked sub-category under the highest-ranked main category that has at
        // least one sub-category.
        DaoSession daoSession = MyApp.getDaoSession();
        QueryBuilder<MainCategoryTable> queryBuilder = daoSession.getMainCategoryTableDao().queryBuilder();
        List<MainCategoryTable> list = queryBuilder.where(MainCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                MainCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                MainCategoryTableDao.Properties.AccountsType.eq(type))
                .orderDesc(MainCategoryTableDao.Properties.Weight)
                .list();
        // greenDAO's list() returns a list, so an empty result reaches the sort and loop below and
        // ends in null.
        if (list == null) {
            return null;
        }
        // Re-sorts in memory. Higher weights come first (5 before 3). Two rows of weight 0 are
        // ordered by createTs ascending (100 before 200).
        Collections.sort(list, new Comparator<MainCategoryTable>() {
            @Override
            public int compare(MainCategoryTable o1, MainCategoryTable o2) {
                if (o1.weight == 0 && o2.weight == 0) {
                    return -o2.createTs.compareTo(o1.createTs);
                }
                return o2.weight.compareTo(o1.weight);
            }
        });
        // Built once with an empty placeholder for MainName and reused for every main category,
        // rather than being rebuilt in each iteration.
        Query<SubCategoryTable> query = daoSession.queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                        SubCategoryTableDao.Properties.MainName.eq(""),
                        SubCategoryTableDao.Properties.AccountsType.eq(type))
                .orderDesc(SubCategoryTableDao.Properties.Weight)
                .limit(1)
                .build();

        // 依次用每个主分类名称替换 MainName 参数，返回第一个找到的子分类
        for (MainCategoryTable mainCategoryTable : list) {
            // Parameter index 2 is the third where condition, MainName. Example: with main
            // categories sorted A then B, if A has no sub-category the loop rebinds to B and
            // returns B's highest-weight one.
            query.setParameter(2, mainCategoryTable.getName());
            List<SubCategoryTable> tables = query.list();
            if (tables == null || tables.isEmpty()) {
                continue;
            }
            return tables.get(0);
        }

        // Reached when the list is empty or no main category in it has a sub-category of this
        // type.
        return null;
    }

    //获得所有的子分类
    public static List<SubCategoryTable> getAllSubCategory(UserAccountsTable currUserAccounts) {
        // Covers every type and main category in the ledger, in no particular order.
        return MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()))
                .list();
    }

    public String getDisplayName() {
        // A null or empty name displays as the fixed uncategorised label.
        return TextUtils.isEmpty(name) ? "未分类" : name;
    }


    /**
     * Placeholder for entries with no sub-category: empty name, the given main name, icon
     * "category_more", and the extreme values Long.MIN_VALUE for id and Long.MAX_VALUE for
     * createTs; count and weight keep their 0 defaults.
     */
    public static class EmptyCategory extends SubCategoryTable {
        public EmptyCategory(UserAccountsTable userAccounts, String mainCategoryName, int accountsType) {
            super();
            this.id = Long.MIN_VALUE;
            this.UUID = UUIDUtils.gen();
            this.userId = userAccounts.getUserId();
            this.name = "";
            this.mainName = mainCategoryName;
            this.accountsUUID = userAccounts.getUUID();
            this.icon = "category_more";
            this.accountsType = accountsType;
            this.createTs = Long.MAX_VALUE;
        }
    }

    /**
     * Copies the EmptyCategory fields into a plain SubCategoryTable, so the result is never an
     * instance of EmptyCategory. It gets a fresh UUID on every call and is not saved.
     */
    public static SubCategoryTable buildEmptyCategory(UserAccountsTable userAccounts, String mainCategoryName, int accountsType) {
        SubCategoryTable category = new SubCategoryTable();
        EmptyCategory emptyCategory = new EmptyCategory(userAccounts, mainCategoryName, accountsType);
        category.id = emptyCategory.id;
        category.accountsUUID = emptyCategory.accountsUUID;
        category.UUID = emptyCategory.getUUID();
        category.userId = emptyCategory.getUserId();
        category.name = emptyCategory.name;
        category.mainName = emptyCategory.mainName;
        category.icon = emptyCategory.icon;
        category.accountsType = emptyCategory.accountsType;
        category.createTs = emptyCategory.createTs;
        return category;
    }

    public static SubCategoryTable getSubCategory(UserAccountsTable currUserAccounts, int accountsType, String mainCategoryName, String subCategoryName) {
        // Defaults emptyIfNull to true, so empty names give a placeholder instead of null.
        return getSubCategory(currUserAccounts, accountsType, mainCategoryName, subCategoryName, true);
    }

    public static SubCategoryTable getSubCategory(UserAccountsTable currUserAccounts, int accountsType, String mainCategoryName, String subCategoryName, boolean emptyIfNull) {
        // Turns a null main name into "" so the placeholder stores an empty string rather than
        // null.
        if (TextUtils.isEmpty(mainCategoryName)) {
            mainCategoryName = "";
        }
        // Example: main "Food" with a null sub name returns a placeholder whose mainName is "Food"
        // when emptyIfNull is true, and null otherwise.
        if (TextUtils.isEmpty(mainCategoryName) || TextUtils.isEmpty(subCategoryName)) {
            return emptyIfNull ? buildEmptyCategory(currUserAccounts, mainCategoryName, accountsType) : null;
        }
        List<SubCategoryTable> list = MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                        SubCategoryTableDao.Properties.AccountsType.eq(accountsType),
                        SubCategoryTableDao.Properties.MainName.eq(mainCategoryName),
                        SubCategoryTableDao.Properties.Name.eq(subCategoryName))
                .limit(1)
                .list();
        // A lookup that finds no row returns null even when emptyIfNull is true; only empty input
        // produces the placeholder.
        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    //同一账本，同一主分类，同一类型下面是否存在相同名称的子分类
    @SuppressLint("WrongConstant")
    public static SubCategoryTable getOtherSameNameSubCategory(UserAccountsTable currUserAccounts, String UUID, int accountsType, String mainCategoryName, String subCategoryName) {
        // Finds a row with the same user, ledger, type, main name and sub name but a different
        // UUID, so the row being edited never counts as its own duplicate.
        List<SubCategoryTable> list = MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UUID.notEq(UUID),
                        SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                        SubCategoryTableDao.Properties.AccountsType.eq(accountsType),
                        SubCategoryTableDao.Properties.MainName.eq(mainCategoryName),
                        SubCategoryTableDao.Properties.Name.eq(subCategoryName))
                .limit(1)
                .list();
        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    /**
     * Looks up by UUID within one user and ledger, without filtering on type or names.
     */
    public static SubCategoryTable getSubCategory(long userId, String accountsUUID, String UUID) {
        List<SubCategoryTable> list = MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(userId),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID),
                        SubCategoryTableDao.Properties.UUID.eq(UUID))
                .limit(1)
                .list();
        if (list.size() == 0) {
            return null;
        }

        return list.get(0);
    }

    //根据多个 子分类id 查询多个子分类
    public static List<SubCategoryTable> getSubCategoryListByIds(List<Long> ids) {
        // Returns an immutable empty list without querying when ids is null or empty.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        return MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.Id.in(ids))
                .list();
    }

    public static String getSubCategoryIcon(UserAccountsTable currUserAccounts, String mainCategoryName, String subCategoryName, int accountsType) {
        // Same normalisation as getSubCategory: a null main name becomes "".
        if (TextUtils.isEmpty(mainCategoryName)) {
            mainCategoryName = "";
        }

        if (TextUtils.isEmpty(mainCategoryName) || TextUtils.isEmpty(subCategoryName)) {
            // Empty names yield the placeholder icon "category_more".
            return buildEmptyCategory(currUserAccounts, mainCategoryName, accountsType).icon;
        }

        // get(0) is applied directly to the result, so this path expects a matching row to exist.
        SubCategoryTable subCategoryTable = MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.MainName.eq(mainCategoryName),
                        SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.Name.eq(subCategoryName),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                        SubCategoryTableDao.Properties.AccountsType.eq(accountsType))
                .limit(1)
                .list()
                .get(0);
        return subCategoryTable.getIcon();
    }

    /**
     * Does nothing when a UUID already exists, so calling it twice on one row writes only once.
     */
    private void initAndSaveUUID() {
        if (this.UUID != null) {
            return;
        }
        this.UUID = UUIDUtils.gen();
        // insertOrReplace keyed on the existing id overwrites the stored row with the new UUID
        // instead of adding a row.
        MyApp.getDaoSession().getSubCategoryTableDao().insertOrReplace(this);
    }

    @SuppressWarnings("NullableProblems")
    public static void attachUUID() {
        // Only rows stored with a NULL UUID are loaded; each one gets its own generated value.
        List<SubCategoryTable> list = MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UUID.isNull())
                .list();
        for (SubCategoryTable categoryTable : list) {
            categoryTable.initAndSaveUUID();
        }
    }

    public static void attachUserId(long attachUserId) {
        DaoSession daoSession = MyApp.getDaoSession();
        // Moves every sub-category row whose USER_ID is 0 to the given user in one statement; rows
        // with other user ids are left unchanged.
        daoSession.getDatabase().execSQL("UPDATE SUB_CATEGORY_TABLE SET USER_ID=? WHERE USER_ID=?", new Long[]{attachUserId, 0L});
    }


    public static void deleteWhere(long userId, String accountsUUID, int accountsType, String mainName) {
        // Bulk delete of one main category's sub-categories in one ledger and type. It writes no
        // sync records, and entities already loaded in the session cache stay attached.
        MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(userId),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID),
                        SubCategoryTableDao.Properties.AccountsType.eq(accountsType),
                        SubCategoryTableDao.Properties.MainName.eq(mainName))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public static void deleteWhere(long userId, String accountsUUID) {
        // Removes every sub-category of the given user and ledger in one statement, with no sync
        // records written.
        MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(userId),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    private void copy(UserAccountsTable targetUserAccounts) {
        try {
            // A Gson round trip produces a separate object, so the edits below do not change this
            // instance.
            String json = GsonUtil.getGson().toJson(this);
            SubCategoryTable table = GsonUtil.getGson().fromJson(json, SubCategoryTable.class);
            // Clearing id and UUID makes saveSubCategory insert a new row with a fresh key and
            // UUID; userId is carried over from the source and is replaced only if it is null.
            table.setId(null);
            table.setUUID(null);
            table.setAccountsUUID(targetUserAccounts.getUUID());
            // Any exception is logged here and not rethrown, so one failing row does not stop
            // copyLocalData2TargetUserAccounts from copying the rest.
            table.saveSubCategory();
        } catch (Exception e) {
            LogUtils.dTag("SubCategoryTable", "复制数据失败", e);
        }
    }

    //copy localCategoryList 到targetUserAccounts
    public static void copyLocalData2TargetUserAccounts(List<SubCategoryTable> localCategoryList, UserAccountsTable targetUserAccounts) {
        // Copies in list order, and each copy is saved and recorded for sync separately.
        for (SubCategoryTable subCategoryTable : localCategoryList) {
            subCategoryTable.copy(targetUserAccounts);
        }
    }


    public static void deleteTargetUserAccountsData(UserAccountsTable targetUserAccounts) {
        // Same bulk delete as deleteWhere(userId, accountsUUID), using the target ledger's user id
        // and UUID; no sync records are written.
        MyApp.getDaoSession().queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(targetUserAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(targetUserAccounts.getUUID()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
