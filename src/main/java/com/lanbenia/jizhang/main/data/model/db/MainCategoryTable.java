/*
 * Stores and queries the main categories of a ledger through greenDAO; a category is identified by
 * user id, ledger UUID, accounts type and name. Sub-category rows and accounts entries point to a
 * category by its name, so saving, renaming and deleting a row also rewrite those rows with raw
 * SQL and record each change in the sync tables. Static readers load a ledger's categories and can
 * add a placeholder built by buildEmptyCategory for entries that have no main category. They sort
 * by weight and then by creation time. Other static helpers fill in missing UUIDs and user ids,
 * delete orphan sub-categories, and copy or delete a whole ledger's categories. Every database
 * call goes through the DaoSession that MyApp supplies.
 */
package com.lanbenia.jizhang.main.data.model.db;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.AccountsTableDao;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.database.greenDao.db.MainCategoryTableDao;
import com.lanbenia.jizhang.database.greenDao.db.SubCategoryTableDao;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.MainCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.SubCategorySyncTable;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Entity for one main category. The name is the link that sub-category mainName and entry
 * mainCategory columns match, so any change of name has to be carried into those tables.
 */
public class MainCategoryTable {
    /**
     * Local primary key. A placeholder carries EmptyCategory.ID (Long.MIN_VALUE), which isEmpty
     * tests for.
     */
    Long id;

    /**
     * Generated by UUIDUtils.gen when a row is saved without one. Lookups by uuid and the
     * self-exclusion in getOtherSameNameMainCategory use it.
     */
    String UUID;

    /**
     * UUID of the UserAccountsTable ledger that owns this category.
     */
    String accountsUUID;

    Long userId;

    String name;

    String icon;

    /**
     * Takes the values 0 or 1 in the queries here; getAllMainCategory sorts type 0 ahead of type
     * 1.
     */
    Integer accountsType;

    /**
     * Tie-breaker when both weights are 0. Placeholders use Long.MAX_VALUE.
     */
    Long createTs;

    /**
     * Ordering key: non-zero weights sort in descending order, and rows with weight 0 fall back to
     * createTs.
     */
    Integer weight = 0;

    public MainCategoryTable() {
    }

    public MainCategoryTable(Long id, String UUID, String accountsUUID,
            Long userId, String name, String icon, Integer accountsType,
            Long createTs, Integer weight) {
        this.id = id;
        this.UUID = UUID;
        this.accountsUUID = accountsUUID;
        this.userId = userId;
        this.name = name;
        this.icon = icon;
        this.accountsType = accountsType;
        this.createTs = createTs;
        this.weight = weight;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountsUUID() {
        return accountsUUID;
    }

    public void setAccountsUUID(String accountsUUID) {
        this.accountsUUID = accountsUUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getAccountsType() {
        return accountsType;
    }

    public void setAccountsType(Integer accountsType) {
        this.accountsType = accountsType;
    }

    public Long getCreateTs() {
        return createTs;
    }

    public void setCreateTs(Long createTs) {
        this.createTs = createTs;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }


    /**
     * Fills UUID and userId only when they are null, taking userId from the current ledger. It
     * then inserts a new row and records it for sync. insert adds a row rather than replacing one,
     * so copy clears id before calling this.
     */
    public void saveMainCategory() {
        if (this.UUID == null) {
            this.UUID = UUIDUtils.gen();
        }
        if (this.userId == null) {
            this.userId = MyApp.getCurrUserAccounts().getUserId();
        }
        MyApp.getDaoSession().getMainCategoryTableDao().insert(this);
        MainCategorySyncTable.saveSyncData(this);
    }

    /**
     * Deletes this category and its sub-categories, and clears the category on matching entries.
     * The ids of those rows are collected before the SQL runs, because the name-based queries
     * match nothing afterwards.
     */
    public void delete() {
        DaoSession daoSession = MyApp.getDaoSession();
        MainCategoryTableDao mainCategoryTableDao = daoSession.getMainCategoryTableDao();
        // Captured for the SQL parameters below.
        String mainCategoryName = this.name;

        MainCategorySyncTable.deleteSyncData(this);

        // Runs before the DELETE further down, which removes these rows. It uses the same four
        // keys as that DELETE.
        List<SubCategoryTable> subCategoryList = daoSession.queryBuilder(SubCategoryTable.class).where(SubCategoryTableDao.Properties.UserId.eq(getUserId()),
                SubCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID),
                SubCategoryTableDao.Properties.AccountsType.eq(accountsType),
                SubCategoryTableDao.Properties.MainName.eq(this.name)
        ).list();
        List<Long> subIds = new ArrayList<>();
        for (SubCategoryTable subCategoryTable : subCategoryList) {
            subIds.add(subCategoryTable.getId());
        }
        // Sub-categories are recorded as deletions because the rows are removed below.
        SubCategorySyncTable.deleteSyncData(subIds);

        List<AccountsTable> accountsItemList = daoSession.queryBuilder(AccountsTable.class).where(
                AccountsTableDao.Properties.UserId.eq(getUserId()),
                AccountsTableDao.Properties.AccountsUUID.eq(accountsUUID),
                AccountsTableDao.Properties.AccountsType.eq(accountsType),
                AccountsTableDao.Properties.MainCategory.eq(this.name)
        ).list();
        List<Long> accountsIds = new ArrayList<>();
        for (AccountsTable accountsTable : accountsItemList) {
            accountsIds.add(accountsTable.getId());
        }
        // Entries are recorded as updates, not deletions, because they stay in the table with both
        // category columns cleared.
        AccountsSyncTable.updateSyncData(accountsIds);


        mainCategoryTableDao.delete(this);
        // Raw SQL takes string arguments, so userId and accountsType are passed through
        // String.valueOf. The name is the captured old name.
        daoSession.getDatabase().execSQL(
                "DELETE FROM SUB_CATEGORY_TABLE WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_NAME = ?",
                new String[]{
                        accountsUUID, String.valueOf(getUserId()), String.valueOf(accountsType), mainCategoryName
                }
        );
        // Sets both columns to an empty string rather than NULL. hasEmptyCategory matches ""
        // exactly, so these entries show up under the placeholder category afterwards.
        daoSession.getDatabase().execSQL(
                "UPDATE ACCOUNTS_TABLE SET MAIN_CATEGORY = \"\", SUB_CATEGORY = \"\" WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ?",
                new String[]{
                        accountsUUID, String.valueOf(getUserId()), String.valueOf(accountsType), mainCategoryName
                }
        );
    }


    /**
     * Renames the category and moves its sub-categories and entries to the new name. It then
     * records this row and every affected child for sync.
     */
    public void updateMainCategoryName(String newMainName) {
        DaoSession daoSession = MyApp.getDaoSession();
        MainCategoryTableDao mainCategoryTableDao = daoSession.getMainCategoryTableDao();
        String oldMainName = this.name;
        // Same name: nothing is written and no sync entries are created.
        if (oldMainName.equals(newMainName)) {
            return;
        }
        setName(newMainName);
        //修改主分类
        mainCategoryTableDao.update(this);
        //修改子分类
        daoSession.getDatabase().execSQL(
                "UPDATE SUB_CATEGORY_TABLE SET MAIN_NAME = ? WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_NAME = ?",
                new String[]{
                        newMainName, accountsUUID, String.valueOf(getUserId()), String.valueOf(accountsType), oldMainName
                }
        );
        //修改账本详单
        daoSession.getDatabase().execSQL(
                "UPDATE ACCOUNTS_TABLE SET MAIN_CATEGORY = ? WHERE ACCOUNTS_UUID = ? AND USER_ID = ? AND ACCOUNTS_TYPE = ? AND MAIN_CATEGORY = ?",
                new String[]{
                        newMainName, accountsUUID, String.valueOf(getUserId()), String.valueOf(accountsType), oldMainName
                }
        );
        // Recorded after the row and its children hold the new name.
        MainCategorySyncTable.saveSyncData(this);

        // this.name is already the new name here. The query runs after the UPDATEs above, so it
        // finds exactly the rows that were just renamed; moving it earlier would return nothing.
        List<SubCategoryTable> subCategoryList = daoSession.queryBuilder(SubCategoryTable.class).where(SubCategoryTableDao.Properties.UserId.eq(getUserId()),
                SubCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID),
                SubCategoryTableDao.Properties.AccountsType.eq(accountsType),
                SubCategoryTableDao.Properties.MainName.eq(this.name)
        ).list();
        List<Long> subIds = new ArrayList<>();
        for (SubCategoryTable subCategoryTable : subCategoryList) {
            subIds.add(subCategoryTable.getId());
        }
        SubCategorySyncTable.updateSyncData(subIds);

        List<AccountsTable> accountsItemList = daoSession.queryBuilder(AccountsTable.class).where(AccountsTableDao.Properties.UserId.eq(getUserId()),
                AccountsTableDao.Properties.AccountsUUID.eq(accountsUUID),
                AccountsTableDao.Properties.AccountsType.eq(accountsType),
                AccountsTableDao.Properties.MainCategory.eq(this.name)
        ).list();
        List<Long> accountsIds = new ArrayList<>();
        for (AccountsTable accountsTable : accountsItemList) {
            accountsIds.add(accountsTable.getId());
        }
        AccountsSyncTable.updateSyncData(accountsIds);
    }

    /**
     * 获取账本的主分类的icon文件名，若主分类为空, 则获取默认的主分类icon
     */
    public static String getMainCategoryIcon(UserAccountsTable accountsTable, String mainCategory, int accountsType) {
        // An empty name maps to the placeholder, whose icon is "category_more".
        if (TextUtils.isEmpty(mainCategory)) {
            return MainCategoryTable.buildEmptyCategory(accountsTable, accountsType).icon;
        }
        List<MainCategoryTable> list = MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(
                        MainCategoryTableDao.Properties.Name.eq(mainCategory),
                        MainCategoryTableDao.Properties.UserId.eq(accountsTable.getUserId()),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(accountsTable.getUUID()),
                        MainCategoryTableDao.Properties.AccountsType.eq(accountsType)
                ).limit(1).list();
        // Precondition: a category with this name exists for the ledger and type, because get(0)
        // on an empty list throws.
        return list.get(0).getIcon();
    }

    /**
     * Returns a name-to-icon map for one type. If two rows share a name, the one listed later
     * decides the icon.
     */
    public static Map<String, String> getAllMainCategoryIcon(UserAccountsTable accountsTable, int accountsType) {
        QueryBuilder<MainCategoryTable> query = MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(
                        MainCategoryTableDao.Properties.UserId.eq(accountsTable.getUserId()),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(accountsTable.getUUID()),
                        MainCategoryTableDao.Properties.AccountsType.eq(accountsType)
                );
        Map<String, String> maps = new HashMap<>();
        for (MainCategoryTable mainCategoryTable : query.list()) {
            maps.put(mainCategoryTable.getName(), mainCategoryTable.getIcon());
        }
        return maps;
    }


    /**
     * 根据名称查询一个MainTable
     */
    public static MainCategoryTable getMainCategory(UserAccountsTable accountsTable, int accountsType, String name) {
        // Defaults includeEmpty to true, so an empty name yields the placeholder.
        return getMainCategory(accountsTable, accountsType, name, true);
    }

    /**
     * Empty name: returns the placeholder or null, depending on includeEmpty. Non-empty name with
     * no match: returns null.
     */
    public static MainCategoryTable getMainCategory(UserAccountsTable accountsTable, int accountsType, String name, boolean includeEmpty) {

        if (TextUtils.isEmpty(name)) {
            if (includeEmpty) {
                return buildEmptyCategory(accountsTable, accountsType);
            } else {
                return null;
            }
        }
        List<MainCategoryTable> list = MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(
                        MainCategoryTableDao.Properties.UserId.eq(accountsTable.getUserId()),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(accountsTable.getUUID()),
                        MainCategoryTableDao.Properties.AccountsType.eq(accountsType),
                        MainCategoryTableDao.Properties.Name.eq(name)
                ).limit(1).list();
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Finds another row in the same ledger and type with this name, skipping the row whose UUID is
     * excludeUUID. Returns null when there is none.
     */
    public static MainCategoryTable getOtherSameNameMainCategory(UserAccountsTable accountsTable, String excludeUUID, int accountsType, String name) {

        List<MainCategoryTable> list = MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(
                        MainCategoryTableDao.Properties.UUID.notEq(excludeUUID),
                        MainCategoryTableDao.Properties.UserId.eq(accountsTable.getUserId()),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(accountsTable.getUUID()),
                        MainCategoryTableDao.Properties.AccountsType.eq(accountsType),
                        MainCategoryTableDao.Properties.Name.eq(name)
                ).limit(1).list();
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }


    /**
     * Looks up by category UUID within the ledger, across both accounts types.
     */
    public static MainCategoryTable getMainCategory(UserAccountsTable accountsTable, String uuid) {
        return getMainCategory(accountsTable.getUserId(), accountsTable.getUUID(), uuid);
    }

    /**
     * Returns the first match, or null when no row has this uuid for the user and ledger.
     */
    public static MainCategoryTable getMainCategory(long userId, String accountsUUID, String uuid) {
        List<MainCategoryTable> list = MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(
                        MainCategoryTableDao.Properties.UserId.eq(userId),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID),
                        MainCategoryTableDao.Properties.UUID.eq(uuid)
                ).limit(1).list();
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 获取所有的主分类，不包含子分类
     *
     * @param accountsTable 主分类所在账本
     * @param attachEmpty   是否加入空分类
     */
    public static List<MainCategoryTable> getAllMainCategory(UserAccountsTable accountsTable, boolean attachEmpty) {
        // Always sorted; the placeholders are added only if attachEmpty is set.
        return getAllMainCategory(accountsTable, attachEmpty, true);
    }

    public static List<MainCategoryTable> getAllMainCategory(UserAccountsTable accountsTable) {
        // Unsorted and without placeholders.
        return getAllMainCategory(accountsTable, false, false);
    }

    /**
     * The query does not filter on accountsType, so both types come back. A placeholder is added
     * for a type only when some entry of that type has an empty main category. Example: blank
     * entries of type 1 only means one placeholder, for type 1.
     */
    public static List<MainCategoryTable> getAllMainCategory(UserAccountsTable accountsTable, boolean attachEmpty, boolean needOrder) {
        List<MainCategoryTable> list = MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(MainCategoryTableDao.Properties.UserId.eq(accountsTable.getUserId()),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(accountsTable.getUUID()))
                .list();

        if (attachEmpty) {
            if (hasEmptyCategory(accountsTable, 0)) {
                MainCategoryTable outEmptyCategory = buildEmptyCategory(accountsTable, 0);
                list.add(outEmptyCategory);
            }
            if (hasEmptyCategory(accountsTable, 1)) {
                MainCategoryTable inEmptyCategory = buildEmptyCategory(accountsTable, 1);
                list.add(inEmptyCategory);
            }
        }
        if (needOrder) {
            Collections.sort(list, new Comparator<MainCategoryTable>() {
                @Override
                public int compare(MainCategoryTable lhs, MainCategoryTable rhs) {
                    // Type 0 sorts before type 1. Rows of the same type fall through to the weight
                    // and time rules.
                    if (!lhs.getAccountsType().equals(rhs.getAccountsType())) {
                        if (lhs.getAccountsType() == 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    // Two rows of weight 0 go by createTs ascending (100 before 200). Otherwise
                    // they go by weight descending (5 before 2). The placeholder's createTs of
                    // Long.MAX_VALUE puts it after rows compared by time.
                    if (lhs.weight == 0 && rhs.weight == 0) {
                        return -rhs.createTs.compareTo(lhs.createTs);
                    } else {
                        return rhs.weight.compareTo(lhs.weight);
                    }
                }
            });
        }
        return list;
    }


    /**
     * 获取所有的分类
     */
    public static LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> getAllCategory(UserAccountsTable currUser, int type) {
        // Returns one type's categories as an insertion-ordered map from main category to its
        // sorted sub-categories. A main with no sub-categories maps to an empty list. No
        // placeholder is included.
        DaoSession daoSession = MyApp.getDaoSession();
        List<MainCategoryTable> mainList = daoSession.queryBuilder(MainCategoryTable.class)
                .where(MainCategoryTableDao.Properties.UserId.eq(currUser.getUserId()),
                        MainCategoryTableDao.Properties.AccountsType.eq(type),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(currUser.getUUID()))
                .list();

        Collections.sort(mainList, new Comparator<MainCategoryTable>() {
            @Override
            public int compare(MainCategoryTable lhs, MainCategoryTable rhs) {
                if (lhs.weight == 0 && rhs.weight == 0) {
                    return -rhs.createTs.compareTo(lhs.createTs);
                } else {
                    return rhs.weight.compareTo(lhs.weight);
                }
            }
        });
        // Keyed by name so each sub-category can find its parent through mainName. Duplicate names
        // collapse into the row sorted last.
        LinkedHashMap<String, MainCategoryTable> mainMap = new LinkedHashMap<>();
        for (MainCategoryTable item : mainList) {
            mainMap.put(item.getName(), item);
        }

        List<SubCategoryTable> subList = daoSession.queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(currUser.getUserId()),
                        SubCategoryTableDao.Properties.AccountsType.eq(type),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(currUser.getUUID())
                ).list();
        Collections.sort(subList, new Comparator<SubCategoryTable>() {
            @Override
            public int compare(SubCategoryTable lhs, SubCategoryTable rhs) {
                if (lhs.weight == 0 && rhs.weight == 0) {
                    return -rhs.createTs.compareTo(lhs.createTs);
                } else {
                    return rhs.weight.compareTo(lhs.weight);
                }
            }
        });

        LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> result = new LinkedHashMap<>();
        //初始化主分类
        Iterator<MainCategoryTable> iterator = mainMap.values().iterator();
        // Fills the result in sorted main order before any sub-category is attached, so the
        // LinkedHashMap keeps that order.
        while (iterator.hasNext()) {
            MainCategoryTable item = iterator.next();
            result.put(item, new ArrayList<SubCategoryTable>());
        }

        //添加子分类到每个主分类下面
        for (SubCategoryTable subCategoryTable : subList) {
            // Precondition: every sub-category's mainName names a main of this type. Otherwise the
            // lookup is null and the add below throws; dataHealthCheck deletes such
            // sub-categories. The result is looked up with the same instance that was stored as a
            // key.
            MainCategoryTable mainCategoryTable = mainMap.get(subCategoryTable.getMainName());
            result.get(mainCategoryTable).add(subCategoryTable);
        }

        return result;
    }

    /**
     * Copies the EmptyCategory fields into a plain MainCategoryTable, with weight left at 0. Each
     * call generates a new UUID, so two placeholders never share one.
     */
    public static MainCategoryTable buildEmptyCategory(UserAccountsTable accountsTable, int accountsType) {
        MainCategoryTable mainCategoryTable = new MainCategoryTable();
        EmptyCategory emptyCategory = new EmptyCategory(accountsTable, accountsType);
        mainCategoryTable.id = emptyCategory.id;
        mainCategoryTable.accountsUUID = emptyCategory.accountsUUID;
        mainCategoryTable.UUID = emptyCategory.getUUID();
        mainCategoryTable.userId = emptyCategory.getUserId();
        mainCategoryTable.name = emptyCategory.name;
        mainCategoryTable.icon = emptyCategory.icon;
        mainCategoryTable.accountsType = emptyCategory.accountsType;
        mainCategoryTable.createTs = emptyCategory.createTs;
        return mainCategoryTable;
    }

    /**
     * True for placeholders, whose id is EmptyCategory.ID.
     */
    public boolean isEmpty() {
        return id.longValue() == EmptyCategory.ID;
    }

    /**
     * A blank name is shown as UNKNOWN_NAME.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? UNKNOWN_NAME : name;
    }

    /**
     * A null or empty id list returns an empty list without querying.
     */
    public static List<MainCategoryTable> getMainCategoryByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        return MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(MainCategoryTableDao.Properties.Id.in(ids)).list();
    }

    /**
     * Placeholder category for entries with no main category. It is built only in memory and is
     * never saved by the code shown.
     */
    public static class EmptyCategory extends MainCategoryTable {
        public EmptyCategory(UserAccountsTable accountsTable, int accountsType) {
            this.id = EmptyCategory.ID;
            this.UUID = UUIDUtils.gen();
            this.userId = accountsTable.getUserId();
            this.name = "";
            this.accountsUUID = accountsTable.getUUID();
            this.icon = "category_more";
            this.accountsType = accountsType;
            this.createTs = EmptyCategory.CREATE_TS;
        }

        static final Long CREATE_TS = Long.MAX_VALUE;
        /**
         * Sentinel id that isEmpty checks.
         */
        static final Long ID = Long.MIN_VALUE;
    }

    //账本是否有空分类
    public static boolean hasEmptyCategory(UserAccountsTable userAccountsTable, int accountsType) {
        // limit(1) is enough because only existence matters. Matching "" is what picks up entries
        // cleared by delete.
        List<AccountsTable> accountsItemList = MyApp.getDaoSession().queryBuilder(AccountsTable.class).where(
                AccountsTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                AccountsTableDao.Properties.AccountsType.eq(accountsType),
                AccountsTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID()),
                AccountsTableDao.Properties.MainCategory.eq("")
        ).limit(1).list();
        return accountsItemList.size() != 0;
    }


    /**
     * 判断主分类、子分类是否都存在，若主分类不存在，则删除子分类
     */
    public static void dataHealthCheck(UserAccountsTable userAccounts) {
        // Loads every sub-category and main category of the ledger. It deletes each sub-category
        // that has no main with the same name and accounts type. This is a nested scan, so the
        // cost grows with the product of the two counts.
        DaoSession daoSession = MyApp.getDaoSession();
        List<SubCategoryTable> subCategoryList = daoSession.queryBuilder(SubCategoryTable.class)
                .where(SubCategoryTableDao.Properties.UserId.eq(userAccounts.getUserId()),
                        SubCategoryTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()))
                .list();

        List<MainCategoryTable> list = daoSession.queryBuilder(MainCategoryTable.class)
                .where(MainCategoryTableDao.Properties.UserId.eq(userAccounts.getUserId()),
                        MainCategoryTableDao.Properties.AccountsUUID.eq(userAccounts.getUUID()))
                .list();

        for (SubCategoryTable subCategoryTable : subCategoryList) {
            String mainCategory = subCategoryTable.getMainName();
            int accountsType = subCategoryTable.getAccountsType();
            boolean find = false;
            for (MainCategoryTable mainCategoryTable : list) {
                // Both name and type must match, because the same name can exist under each type.
                if (mainCategoryTable.getName().equals(mainCategory) && mainCategoryTable.getAccountsType() == accountsType) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                subCategoryTable.delete();
            }
        }
    }

    /**
     * 初始化uuid
     */
    private void initAndSaveUUID() {
        // Rows that already have a UUID are left alone. insertOrReplace writes the new UUID over
        // the row with the same id.
        if (this.UUID != null) {
            return;
        }
        this.UUID = UUIDUtils.gen();
        MyApp.getDaoSession().getMainCategoryTableDao().insertOrReplace(this);
    }

    /**
     * Backfills a UUID for every row stored with none. No sync entries are written.
     */
    public static void attachUUID() {
        List<MainCategoryTable> list = MyApp.getDaoSession().queryBuilder(MainCategoryTable.class)
                .where(MainCategoryTableDao.Properties.UUID.isNull())
                .list();
        for (MainCategoryTable mainCategoryTable : list) {
            mainCategoryTable.initAndSaveUUID();
        }
    }

    /**
     * Moves every row whose USER_ID is 0 to userId.
     */
    public static void attachUserId(long userId) {
        MyApp.getDaoSession().getDatabase().execSQL(
                "UPDATE MAIN_CATEGORY_TABLE SET USER_ID=? WHERE USER_ID=?",
                new Long[]{userId, 0L}
        );
    }

    public static final String UNKNOWN_NAME = "未分类";

    /**
     * Bulk delete of one ledger's categories, with no sync records. Entities already loaded stay
     * attached to the session.
     */
    public static void deleteWhere(long userId, String accountsUUID) {
        MyApp.getDaoSession().queryBuilder(MainCategoryTable.class).where(
                MainCategoryTableDao.Properties.UserId.eq(userId),
                MainCategoryTableDao.Properties.AccountsUUID.eq(accountsUUID)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * True when the ledger has no main categories; one row is enough to decide.
     */
    public static boolean targetUserAccountsIsEmpty(UserAccountsTable userAccountsTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        List<MainCategoryTable> mainCategoryTableList = daoSession.queryBuilder(MainCategoryTable.class).where(
                MainCategoryTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                MainCategoryTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID())
                ).limit(1).list();
        return mainCategoryTableList.size() == 0;
    }

    /**
     * 本方法不开事务，请在事务里创建
     */
    private void copy(UserAccountsTable userAccountsTable) {
        try {
            // A Gson round-trip gives an independent copy of the fields. Clearing id and UUID
            // makes saveMainCategory insert a new row with a fresh UUID under the target ledger,
            // keeping the same userId.
            String json = GsonUtil.getGson().toJson(this);
            MainCategoryTable copy = GsonUtil.getGson().fromJson(json, MainCategoryTable.class);
            copy.setId(null);
            copy.setUUID(null);
            copy.setAccountsUUID(userAccountsTable.getUUID());
            copy.saveMainCategory();
        } catch (Exception e) {
            LogUtils.dTag(TAG, "复制数据失败", e);
        }
    }

    /**
     * Copies only main-category rows, one by one; the sub-categories and entries are not touched
     * here.
     */
    public static void copyLocalData2TargetUserAccounts(List<MainCategoryTable> mainCategoryTableList, UserAccountsTable userAccountsTable) {
        for (MainCategoryTable item : mainCategoryTableList) {
            item.copy(userAccountsTable);
        }
    }

    /**
     * Same bulk delete as deleteWhere, with the keys taken from the ledger.
     */
    public static void deleteTargetUserAccountsData(UserAccountsTable userAccountsTable) {
        DaoSession daoSession = MyApp.getDaoSession();
        daoSession.queryBuilder(MainCategoryTable.class).where(
                MainCategoryTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                MainCategoryTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID())
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    private static final String TAG="MainCategoryTable";
}
