/*
 * Stores one bookkeeping entry as a database row and gathers every database operation on entries.
 * Saving fills in missing UUID, write time and user id, writes the row, then records a sync entry;
 * deleting records the sync entry first and then removes the row. Nearly all queries filter by a
 * user id and a book UUID taken from a UserAccountsTable, so entries of different books never mix.
 * The health check rewrites entries whose category names no longer exist in the category tables,
 * and the copy helpers clone entries into another book through saveAccounts. The bulk deletes and
 * the raw user-id update work on the database directly, without writing sync entries.
 */
package com.lanbenia.jizhang.main.data.model.db;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.database.greenDao.db.AccountsTableDao;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.database.greenDao.db.MainCategoryTableDao;
import com.lanbenia.jizhang.database.greenDao.db.SubCategoryTableDao;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.TimeUtils;
import com.lanbenia.jizhang.util.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class AccountsTable {
    /**
     * Primary key: insertOrReplace in saveAccounts replaces the row with this id, or inserts a new
     * one when it is null.
     */
    Long id;

    /**
     * The entry's own identifier, generated on first save; getAccounts and deleteWhere match on it
     * together with the user id and the book UUID.
     */
    String UUID;

    /**
     * Owning user; rows with 0 are reassigned by attachUserId.
     */
    Long userId;
    /**
     * UUID of the book this entry belongs to, matched against UserAccountsTable.getUUID() in every
     * book-scoped query.
     */
    String accountsUUID;
    /**
     * Entry type; the health check only inspects types 0 and 1.
     */
    Integer accountsType;
    /**
     * Category names, with "" meaning none; the health check clears them when they no longer exist
     * in the category tables.
     */
    String mainCategory;
    String subCategory;
    /**
     * When the entry happened; every range query and the first/last lookups filter and sort on it.
     */
    Long accountsTs;
    /**
     * Set to the current time on the first save if still null; later saves keep the existing
     * value.
     */
    Long writeTs;
    Double price;
    String remark;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountsTable that = (AccountsTable) o;
        boolean flag = true;
        flag = flag && Objects.equals(id, that.id);
        flag = flag && Objects.equals(UUID, that.UUID);
        flag = flag && Objects.equals(userId, that.userId);
        flag = flag && Objects.equals(accountsUUID, that.accountsUUID);
        flag = flag && Objects.equals(accountsType, that.accountsType);
        flag = flag && Objects.equals(mainCategory, that.mainCategory);
        flag = flag && Objects.equals(subCategory, that.subCategory);
        flag = flag && Objects.equals(accountsTs, that.accountsTs);
        flag = flag && Objects.equals(writeTs, that.writeTs);
        flag = flag && Objects.equals(price, that.price);
        flag = flag && Objects.equals(remark, that.remark);
        return flag;
    }

    public AccountsTable(Long id, String UUID, Long userId, String accountsUUID, Integer accountsType, String mainCategory, String subCategory, Long accountsTs, Long writeTs, Double price, String remark) {
        this.id = id;
        this.UUID = UUID;
        this.userId = userId;
        this.accountsUUID = accountsUUID;
        this.accountsType = accountsType;
        this.mainCategory = mainCategory;
        this.subCategory = subCategory;
        this.accountsTs = accountsTs;
        this.writeTs = writeTs;
        this.price = price;
        this.remark = remark;
    }

    public AccountsTable() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getAccountsType() {
        return accountsType;
    }

    public void setAccountsType(Integer accountsType) {
        this.accountsType = accountsType;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    public void setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public Long getAccountsTs() {
        return accountsTs;
    }

    public void setAccountsTs(Long accountsTs) {
        this.accountsTs = accountsTs;
    }

    public Long getWriteTs() {
        return writeTs;
    }

    public void setWriteTs(Long writeTs) {
        this.writeTs = writeTs;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    /**
     * Saves this entry and queues it for sync. A null UUID marks a new entry and gets a fresh one.
     * A null user id is taken from the current book in MyApp. Writing with insertOrReplace means
     * the same call both creates and updates rows.
     */
    public void saveAccounts() {
        if (UUID == null) {
            //说明是插入新的账务, uuid 就可以生成了
            UUID = UUIDUtils.gen();
        }
        if (writeTs == null) {
            writeTs = System.currentTimeMillis();
        }
        if (userId == null) {
            userId = MyApp.getCurrUserAccounts().getUserId();
        }
        AccountsTableDao accountsTableDao = MyApp.getDaoSession().getAccountsTableDao();
        // The row is written before the sync record, so the sync data is built from the entry as
        // it is stored.
        accountsTableDao.insertOrReplace(this);
        //存储一条同步数据
        AccountsSyncTable.saveSyncData(this);
    }

    /**
     * Removes this entry's row. The deletion is recorded for sync first, while the row and the
     * in-memory entity are still unchanged.
     */
    public void delete() {
        AccountsTableDao accountsTableDao = MyApp.getDaoSession().getAccountsTableDao();
        //存储一条同步数据
        AccountsSyncTable.deleteSyncData(this);
        accountsTableDao.delete(this);
    }

    /**
     * Month bounds come from TimeUtils; the result then follows the same inclusive range, type
     * filter and newest-first order as queryTargetAccountsList.
     */
    public static List<AccountsTable> queryMonthAccountsList(UserAccountsTable userAccountsTable, int accountsType) {
        long startTs = TimeUtils.getMonthStart();
        long endTs = TimeUtils.getMonthEndTime();
        //根据账目类型查询账目数据
        return queryTargetAccountsList(userAccountsTable, accountsType, startTs, endTs);
    }

    /**
     * 查询最早一笔账务发生的时间
     */
    public static Long queryFirstAccountsTs(UserAccountsTable currUserAccounts) {
        // Sorting ascending by accountsTs and keeping one row gives the earliest entry of the
        // book; a book with no entries yields null.
        List<AccountsTable> list = MyApp.getDaoSession().queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()))
                .orderAsc(AccountsTableDao.Properties.AccountsTs)
                .limit(1).list();
        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0).getAccountsTs();
        }
    }

    /**
     * 查询最后一笔账务发生的时间
     */
    public static Long queryLastAccountsTs(UserAccountsTable currUserAccounts) {
        // Same as queryFirstAccountsTs but sorted descending, so the single row kept is the latest
        // entry.
        List<AccountsTable> list = MyApp.getDaoSession().queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()))
                .orderDesc(AccountsTableDao.Properties.AccountsTs)
                .limit(1).list();

        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0).getAccountsTs();
        }
    }

    /**
     * Both bounds are inclusive: with startTs 1000 and endTs 2000, entries at exactly 1000 and
     * 2000 are returned. Results run newest first, and equal timestamps are ordered by descending
     * id.
     */
    public static List<AccountsTable> queryTargetAccountsList(UserAccountsTable userAccountsTable, int accountsType, long startTs, long endTs) {
        QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
        return qb.where(AccountsTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID()),
                        AccountsTableDao.Properties.AccountsType.eq(accountsType),
                        qb.and(AccountsTableDao.Properties.AccountsTs.ge(startTs), AccountsTableDao.Properties.AccountsTs.le(endTs))
                ).orderDesc(AccountsTableDao.Properties.AccountsTs, AccountsTableDao.Properties.Id)
                .list();
    }

    /**
     * Counts the book's entries in the inclusive range regardless of type. A DaoException is
     * swallowed, so a failed count reports 0.
     */
    public static long queryTargetAccountsCount(UserAccountsTable userAccountsTable, long startTs, long endTs) {
        QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
        long count = 0L;
        try {
            count = qb.where(AccountsTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                            AccountsTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID()),
                            qb.and(AccountsTableDao.Properties.AccountsTs.ge(startTs), AccountsTableDao.Properties.AccountsTs.le(endTs))
                    ).count();
        } catch (DaoException e) {

        }
        return count;
    }

    /**
     * Because of limit(1), the list holds at most one element: the latest entry in the inclusive
     * range, or nothing if the range is empty.
     */
    public static List<AccountsTable> queryAccountsListOrderDescTs(UserAccountsTable currUserAccounts, long startTs, long endTs) {
        QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
        return qb.where(AccountsTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                        qb.and(AccountsTableDao.Properties.AccountsTs.ge(startTs), AccountsTableDao.Properties.AccountsTs.le(endTs))
                ).orderDesc(AccountsTableDao.Properties.AccountsTs, AccountsTableDao.Properties.Id)
                .limit(1)
                .list();
    }

    /**
     * Same as the typed overload without the type filter, so income and expense entries both
     * appear in one newest-first list.
     */
    public static List<AccountsTable> queryTargetAccountsList(UserAccountsTable userAccountsTable, long startTs, long endTs) {
        QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
        return qb.where(AccountsTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID()),
                        qb.and(AccountsTableDao.Properties.AccountsTs.ge(startTs), AccountsTableDao.Properties.AccountsTs.le(endTs))
                ).orderDesc(AccountsTableDao.Properties.AccountsTs, AccountsTableDao.Properties.Id)
                .list();
    }

    /**
     * Returns every entry of the book in no set order.
     */
    public static List<AccountsTable> getAllAccounts(UserAccountsTable userAccountsTable) {
        QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
        return qb.where(AccountsTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                AccountsTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID())).list();
    }

    /**
     * Narrowest variant: type, main and sub category must all match exactly, inside the inclusive
     * time range.
     */
    public static List<AccountsTable> queryTargetAccountsList(UserAccountsTable userAccountsTable, int accountsType, String mainCategoryName, String subCategoryName, long startTs, long endTs) {
        QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
        return qb.where(AccountsTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID()),
                        AccountsTableDao.Properties.AccountsType.eq(accountsType),
                        AccountsTableDao.Properties.MainCategory.eq(mainCategoryName),
                        AccountsTableDao.Properties.SubCategory.eq(subCategoryName),
                        qb.and(AccountsTableDao.Properties.AccountsTs.ge(startTs), AccountsTableDao.Properties.AccountsTs.le(endTs))
                ).orderDesc(AccountsTableDao.Properties.AccountsTs, AccountsTableDao.Properties.Id)
                .list();
    }

    /**
     * Matches the main category name only, so entries under any subcategory of it are returned.
     */
    public static List<AccountsTable> queryTargetAccountsList(UserAccountsTable userAccountsTable, int accountsType, String mainCategoryName, long startTs, long endTs) {
        QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
        return qb.where(AccountsTableDao.Properties.UserId.eq(userAccountsTable.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(userAccountsTable.getUUID()),
                        AccountsTableDao.Properties.AccountsType.eq(accountsType),
                        AccountsTableDao.Properties.MainCategory.eq(mainCategoryName),
                        qb.and(AccountsTableDao.Properties.AccountsTs.ge(startTs), AccountsTableDao.Properties.AccountsTs.le(endTs))
                ).orderDesc(AccountsTableDao.Properties.AccountsTs, AccountsTableDao.Properties.Id)
                .list();
    }

    /**
     * 数据健康检查  保证subCategory 必须隶属于 mainCategory, 不是就清空subCategory
     * mainCategory 必须存在于 mainCategoryTable
     * subCategory 必须存在于 subCategoryTable
     */
    public static void dataHealthCheck(UserAccountsTable currUserAccounts) {
        {
            //检查 mainCategory 为空但 subCategory 不为空的 AccountsTable 数据
            QueryBuilder<AccountsTable> qb = MyApp.getDaoSession().queryBuilder(AccountsTable.class);
            // Equality against "" does not match rows whose category column is NULL, so only
            // entries stored with an empty main name and a non-empty sub name are repaired here.
            List<AccountsTable> list = qb.where(AccountsTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                            AccountsTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                            AccountsTableDao.Properties.MainCategory.eq(""),
                            AccountsTableDao.Properties.SubCategory.notEq("")
                    ).list();
            for (AccountsTable accountsTable : list) {
                accountsTable.setSubCategory("");//清空二级类目
                // Each repair goes through saveAccounts, so it writes a sync record; writeTs is
                // already set and is kept.
                accountsTable.saveAccounts();
            }
        }

        {
            //检查 不存在于 mainCategoryTable的 AccountsTable 数据
            DaoSession daoSession = MyApp.getDaoSession();
            // Types 0 and 1 are checked separately because category names are looked up per type.
            for (Integer accountsType : new Integer[]{0, 1}) {
                //查询 当前账本下的所有 mainCategory
                List<MainCategoryTable> mainCategoryList = daoSession.queryBuilder(MainCategoryTable.class)
                        .where(MainCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                                MainCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                                MainCategoryTableDao.Properties.AccountsType.eq(accountsType)
                        ).list();

                // Names of the book's main categories of this type; an entry's main name must be
                // one of them.
                List<String> mainCategoryNameList = new ArrayList<>();
                for (MainCategoryTable mainCategoryTable : mainCategoryList) {
                    mainCategoryNameList.add(mainCategoryTable.getName());
                }

                //查询 mainCategory 不存在于本地
                List<AccountsTable> list = daoSession.queryBuilder(AccountsTable.class)
                        .where(AccountsTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                                AccountsTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                                AccountsTableDao.Properties.AccountsType.eq(accountsType),
                                AccountsTableDao.Properties.MainCategory.notEq(""),
                                AccountsTableDao.Properties.MainCategory.notIn(mainCategoryNameList)
                        ).list();
                // Example: if the book's main categories are "Food" and "Rent", an entry with main
                // "Travel" gets both main and sub cleared. The sub is cleared too, because it
                // cannot belong to a main category that was removed.
                for (AccountsTable accountsTable : list) {
                    accountsTable.setMainCategory("");
                    accountsTable.setSubCategory("");
                    accountsTable.saveAccounts();
                }
            }
        }

        {
            //检查 不存在于 subCategoryTable的 AccountsTable 数据
            DaoSession daoSession = MyApp.getDaoSession();
            // Runs after the main-category pass, so entries with unknown main names are already
            // blank and only existing main categories need their subcategories checked.
            for (Integer accountsType : new Integer[]{0, 1}) {
                //查询 当前账本下的所有 mainCategory
                List<MainCategoryTable> mainCategoryList = daoSession.queryBuilder(MainCategoryTable.class)
                        .where(MainCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                                MainCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                                MainCategoryTableDao.Properties.AccountsType.eq(accountsType)
                        ).list();

                // Each main category has its own set of valid subcategory names, matched by
                // SubCategoryTable.MainName.
                for (MainCategoryTable mainCategoryTable : mainCategoryList) {
                    //查询 当前账本下这个主类目下的所有 subCategoryList
                    List<SubCategoryTable> subCategoryList = daoSession.queryBuilder(SubCategoryTable.class)
                            .where(SubCategoryTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                                    SubCategoryTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                                    SubCategoryTableDao.Properties.AccountsType.eq(accountsType),
                                    SubCategoryTableDao.Properties.MainName.eq(mainCategoryTable.getName())
                            ).list();
                    List<String> subCategoryNameList = new ArrayList<>();
                    for (SubCategoryTable subCategoryTable : subCategoryList) {
                        subCategoryNameList.add(subCategoryTable.getName());
                    }

                    //查询 subCategory 不存在于本地, 并且属于 mainCategory 的账单, 清除subCategory
                    List<AccountsTable> list = daoSession.queryBuilder(AccountsTable.class)
                            .where(AccountsTableDao.Properties.UserId.eq(currUserAccounts.getUserId()),
                                    AccountsTableDao.Properties.AccountsUUID.eq(currUserAccounts.getUUID()),
                                    AccountsTableDao.Properties.AccountsType.eq(accountsType),
                                    AccountsTableDao.Properties.MainCategory.eq(mainCategoryTable.getName()),
                                    AccountsTableDao.Properties.SubCategory.notEq(""),
                                    AccountsTableDao.Properties.SubCategory.notIn(subCategoryNameList)
                            ).list();
                    // Example: if main "Food" has subcategories "Lunch" and "Dinner", an entry
                    // with main "Food" and sub "Snacks" keeps "Food" and gets its sub cleared.
                    for (AccountsTable accountsTable : list) {
                        accountsTable.setSubCategory("");
                        accountsTable.saveAccounts();
                    }
                }
            }
        }
    }

    /**
     * Raw SQL moves every entry with USER_ID 0 to the given user. It bypasses saveAccounts, so no
     * sync records are written.
     */
    public static void attachUserId(long userId) {
        MyApp.getDaoSession().getDatabase().execSQL("UPDATE ACCOUNTS_TABLE SET USER_ID=? WHERE USER_ID=?", new Long[]{userId, 0L});
    }

    /**
     * Finds one entry by user, entry UUID and book UUID; returns null when none matches.
     */
    public static AccountsTable getAccounts(long userId, String accountsTableUuid, String userAccountsUuid) {
        List<AccountsTable> list = MyApp.getDaoSession().queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(userId),
                        AccountsTableDao.Properties.UUID.eq(accountsTableUuid),
                        AccountsTableDao.Properties.AccountsUUID.eq(userAccountsUuid)
                ).limit(1).list();
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * A null or empty id list returns an empty list without querying; otherwise the rows are
     * returned in no set order.
     */
    public static List<AccountsTable> getAccountsListByIds(List<Long> accountsIdList) {
        if (accountsIdList == null || accountsIdList.isEmpty()) {
            return Collections.emptyList();
        }
        return MyApp.getDaoSession().queryBuilder(AccountsTable.class).where(AccountsTableDao.Properties.Id.in(accountsIdList)).list();
    }

    /**
     * Deletes in SQL without detaching loaded entities and without writing sync records, unlike
     * delete().
     */
    public static void deleteWhere(long userId, String accountsTableUuid, String userAccountsUuid) {
        MyApp.getDaoSession().queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(userId),
                        AccountsTableDao.Properties.UUID.eq(accountsTableUuid),
                        AccountsTableDao.Properties.AccountsUUID.eq(userAccountsUuid)
                ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes every entry of one book for the given user, also without sync records.
     */
    public static void deleteWhere(long userId, String userAccountsUuid) {
        MyApp.getDaoSession().queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(userId),
                        AccountsTableDao.Properties.AccountsUUID.eq(userAccountsUuid)
                ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns one count per input book, in the same order; a null or empty list gives null instead
     * of an empty list.
     */
    public static ArrayList<Long> attachAccountsCount2Data(long userId, List<UserAccountsTable> userAccountsTableList) {
        if (userAccountsTableList == null || userAccountsTableList.isEmpty()) {
            return null;
        }
        // The count query is built once. The "" given for the book UUID is only a placeholder that
        // is replaced for each book before counting.
        CountQuery<AccountsTable> countQuery = MyApp.getDaoSession().getAccountsTableDao().queryBuilder()
                .where(AccountsTableDao.Properties.UserId.eq(userId),
                        AccountsTableDao.Properties.AccountsUUID.eq(""))
                .buildCount();
        //计算出 每本账本数量
        ArrayList<Long> counts = new ArrayList<>();
        for (UserAccountsTable uat : userAccountsTableList) {
            long count = 0L;
            try {
                // Parameter index 1 is the second where condition, the book UUID, because index 0
                // holds the user id. A DaoException leaves that book's count at 0.
                count = countQuery.setParameter(1, uat.getUUID()).count();
            } catch (DaoException e) {
            }
            counts.add(count);
        }
        return counts;
    }


    /**
     * Clones this entry into the target book by serializing it to JSON and reading it back, so the
     * copy shares no object with the source.
     */
    private void copy(UserAccountsTable targetUserAccounts) {
        try {
            String json = GsonUtil.getGson().toJson(this);
            AccountsTable copy = GsonUtil.getGson().fromJson(json, AccountsTable.class);
            // Clearing id and UUID makes saveAccounts insert a new row with a fresh UUID instead
            // of replacing the source row. User id, timestamps, price and categories are carried
            // over.
            copy.setId(null);
            copy.setUUID(null);
            copy.setAccountsUUID(targetUserAccounts.getUUID());//设置成目标本本UUID
            copy.saveAccounts();//保存数聚
        } catch (Exception e) {
            // A failure is only logged, so one bad entry does not stop
            // copyLocalData2TargetUserAccounts from copying the rest.
            LogUtils.dTag("AccountsTable", "复制数据失败", e);
        }
    }

    /**
     * Copies each entry in turn; each copy is saved and queued for sync through saveAccounts.
     */
    public static void copyLocalData2TargetUserAccounts(List<AccountsTable> accountsTableList, UserAccountsTable targetUserAccounts) {
        for (AccountsTable accountsTable : accountsTableList) {
            accountsTable.copy(targetUserAccounts);
        }
    }

    /**
     * Removes all entries of the target book in SQL, without sync records and without detaching
     * already loaded entities.
     */
    public static void deleteTargetUserAccountsData(UserAccountsTable targetUserAccounts) {
        MyApp.getDaoSession().queryBuilder(AccountsTable.class)
                .where(AccountsTableDao.Properties.UserId.eq(targetUserAccounts.getUserId()),
                        AccountsTableDao.Properties.AccountsUUID.eq(targetUserAccounts.getUUID())
                ).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
