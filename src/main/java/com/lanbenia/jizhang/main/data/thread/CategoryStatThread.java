/*
 * Builds per-category totals of one accounts type for an account book over a time range, grouped
 * as main category to sub-category, and passes them to a CallBack. Inside a NonBlockTask given
 * SyncDataLock.class, it queries the bills, adds up their prices, and groups them by main category
 * name and sub-category. It then sorts each group by price and sorts the groups by their sums,
 * adding a title entry per group. When the range is empty, month-list mode can switch to the month
 * of the latest bill, and that month is reported back as nearestData.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.main.data.model.CategoryStat;
import com.lanbenia.jizhang.main.data.model.WarpSubCategory;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.TimeUtils;
import com.lanbenia.jizhang.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryStatThread {
    private static final String TAG = CategoryStatThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;
    private final long mStartTs, mEndTs;
    /**
     * Both this and monthCalendarList are read inside the task, so they must be set before start;
     * only type 0 with a non-empty month list enables the empty-range fallback.
     */
    private int currSelectDateType = 0;
    private List<Calendar> monthCalendarList;

    public CategoryStatThread(Context context, CallBack callBack, UserAccountsTable userAccounts, int accountsType, long startTs, long endTs) {
        mContext = context;
        mCallBack = callBack;
        mAccountsType = accountsType;
        mUserAccounts = userAccounts;
        mStartTs = startTs;
        mEndTs = endTs;
    }

    public int getCurrSelectDateType() {
        return currSelectDateType;
    }

    public void setCurrSelectDateType(int currSelectDateType) {
        this.currSelectDateType = currSelectDateType;
    }

    public List<Calendar> getMonthCalendarList() {
        return monthCalendarList;
    }

    public void setMonthCalendarList(List<Calendar> monthCalendarList) {
        this.monthCalendarList = monthCalendarList;
    }

    public void start() {
        NonBlockTask asyncTask = new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                mCallBack.onTaskStarted();
                List<AccountsTable> accountsTables = AccountsTable.queryTargetAccountsList(mUserAccounts, mAccountsType, mStartTs, mEndTs);

                //默认查询当期月份数据为空的情况下，查询最近发生记账信息的月份
                Calendar nearestData = null;
                // The fallback runs only when the requested range has no bills of this type.
                if (monthCalendarList != null && !monthCalendarList.isEmpty() && currSelectDateType == 0 && accountsTables.isEmpty()) {
                    Calendar currMonthCalendar = Calendar.getInstance();
                    // The last entry of the month list is used as the earliest month, so the
                    // search covers its start up to the end of the current month.
                    Calendar firstCalendar = monthCalendarList.get(monthCalendarList.size() - 1);
                    long lastMonthEndTime = TimeUtils.getMonthEndTime(currMonthCalendar.getTimeInMillis());
                    long firstMonthStartTime = TimeUtils.getMonthStart(firstCalendar.getTimeInMillis());
                    List<AccountsTable> accountsList = AccountsTable.queryAccountsListOrderDescTs(mUserAccounts, firstMonthStartTime, lastMonthEndTime);

                    if (!accountsList.isEmpty()) {
                        // The current-month Calendar object is reused and overwritten with the
                        // chosen bill's time, so nearestData stays null unless a bill is found.
                        nearestData = currMonthCalendar;
                        AccountsTable accounts = accountsList.get(0);
                        if (accounts != null) {
                            Long accountsTs = accounts.getAccountsTs();
                            nearestData.setTimeInMillis(accountsTs);

                            long monthStart = TimeUtils.getMonthStart(accountsTs);
                            long monthEndTime = TimeUtils.getMonthEndTime(accountsTs);

                            // The list is replaced by this type's bills for the whole month of
                            // that bill, and everything below works on the replaced list.
                            accountsTables = AccountsTable.queryTargetAccountsList(mUserAccounts, mAccountsType, monthStart, monthEndTime);
                        }
                    }
                }


                //所有记录的总支出/总收入
                double totalPrice = 0;
                // The grand total covers every bill in the final list: 50 + 30 + 20 gives 100,
                // which becomes each title entry's total_price.
                for (AccountsTable accounts : accountsTables) {
                    totalPrice += accounts.getPrice();
                }

                //以主分类为key
                Map<String, Map<WarpSubCategory, CategoryStat>> entrys = new HashMap<>();

                for (AccountsTable accounts : accountsTables) {
                    String mainCategoryName = accounts.getMainCategory();
                    Map<WarpSubCategory, CategoryStat> mainEntry = entrys.get(mainCategoryName);
                    WarpSubCategory subCategory = new WarpSubCategory(accounts.getMainCategory(), accounts.getSubCategory());
                    // The first bill of a main category creates its inner map, and the first bill
                    // of a sub-category creates its stat through paddingData; later bills of the
                    // same sub-category only add their price.
                    if (mainEntry == null) {
                        mainEntry = new HashMap<>();
                        CategoryStat categoryStat = new CategoryStat();
                        categoryStat.LAYOUT_MODE = CategoryStat.LAYOUT_ITEM;
                        paddingData(accounts, categoryStat);
                        mainEntry.put(subCategory, categoryStat);
                        entrys.put(mainCategoryName, mainEntry);
                    } else {
                        CategoryStat categoryStat = mainEntry.get(subCategory);
                        if (categoryStat == null) {
                            categoryStat = new CategoryStat();
                            categoryStat.LAYOUT_MODE = CategoryStat.LAYOUT_ITEM;
                            paddingData(accounts, categoryStat);
                            mainEntry.put(subCategory, categoryStat);
                        } else {
                            categoryStat.price += accounts.getPrice();
                        }
                    }
                }

                final List<List<CategoryStat>> showEntry = new ArrayList<>();
                // HashMap key order is arbitrary here; the group order is fixed by the sort below.
                Set<String> keySet = entrys.keySet();
                for (String key : keySet) {
                    Map<WarpSubCategory, CategoryStat> mainEntry = entrys.get(key);
                    ArrayList<CategoryStat> values = new ArrayList<CategoryStat>(mainEntry.values());
                    // The arguments are compared in reverse, so the largest price comes first: 30,
                    // 50 gives 50, 30.
                    Collections.sort(values, new Comparator<CategoryStat>() {
                        public int compare(CategoryStat entry, CategoryStat entry2) {
                            return Double.compare(entry2.price, entry.price);
                        }
                    });
                    showEntry.add(values);
                }

                // Each item gets its group's sum added to total_price: for items 50 and 30, both
                // receive 80.
                for (List<CategoryStat> entryList : showEntry) {
                    double sum = 0;
                    for (CategoryStat entry : entryList) {
                        sum += entry.price;
                    }
                    for (CategoryStat entry : entryList) {
                        entry.total_price += sum;
                    }
                }

                // Every group holds at least one entry, because an inner map is only created
                // together with a stat. All entries share the group sum, so comparing the first
                // entries orders the groups by sum, largest first.
                Collections.sort(showEntry, new Comparator<List<CategoryStat>>() {
                    public int compare(List<CategoryStat> list, List<CategoryStat> list2) {
                        return Double.compare(list2.get(0).total_price, list.get(0).total_price);
                    }
                });

                // The LinkedHashMap keeps the sorted group order. Each key is a new title entry
                // whose price is the group sum and whose total_price is the grand total, for
                // example 80 of 100.
                final LinkedHashMap<CategoryStat, List<CategoryStat>> finalShowEntry = new LinkedHashMap<>();
                for (List<CategoryStat> entryList : showEntry) {
                    CategoryStat entryParent = entryList.get(0);
                    CategoryStat categoryStat = new CategoryStat();
                    categoryStat.mainCategory = entryParent.mainCategory;
                    categoryStat.LAYOUT_MODE = CategoryStat.LAYOUT_TITLE;
                    categoryStat.total_price = totalPrice;
                    categoryStat.price = entryParent.total_price;

                    // A null main category is looked up under an empty name, and an icon that
                    // resolves to id 0 falls back to category_more.
                    String mainCategoryIconName = MainCategoryTable.getMainCategoryIcon(mUserAccounts,
                            categoryStat.mainCategory == null ? "" : categoryStat.mainCategory.getName(),
                            mAccountsType);
                    int icon = Utils.getDrawableIdFromString(mContext, mainCategoryIconName);
                    if (icon == 0) {
                        icon = R.drawable.category_more;
                    }
                    categoryStat.icon = icon;

                    finalShowEntry.put(categoryStat, entryList);
                }
                // accounts is the list the totals were built from, which is the fallback month's
                // bills when that path replaced it.
                mCallBack.onTaskDone(totalPrice, finalShowEntry, accountsTables, nearestData);
            }
        }, SyncDataLock.class);
        asyncTask.start();
    }

    /**
     * Fills a new item stat from one bill: main and sub-category rows are resolved by name, the
     * price starts at this bill's price, and the sub-category icon falls back to category_more
     * when it resolves to 0.
     */
    private void paddingData(AccountsTable accounts, CategoryStat categoryStat) {
        categoryStat.mainCategory = MainCategoryTable.getMainCategory(mUserAccounts, mAccountsType, accounts.getMainCategory());
        SubCategoryTable subCategory = SubCategoryTable.getSubCategory(mUserAccounts, mAccountsType, accounts.getMainCategory(), accounts.getSubCategory());
        categoryStat.subCategory = subCategory;
        categoryStat.price = accounts.getPrice();
        String subCategoryIconName = SubCategoryTable.getSubCategoryIcon(mUserAccounts,
                subCategory == null ? "" : subCategory.getMainName(), subCategory != null ? subCategory.getName() : "", mAccountsType);
        int icon = Utils.getDrawableIdFromString(mContext, subCategoryIconName);
        if (icon == 0) {
            icon = R.drawable.category_more;
        }
        categoryStat.icon = icon;
    }

    public static interface CallBack {
        void onTaskStarted();

        void onTaskDone(double sumPrice, LinkedHashMap<CategoryStat, List<CategoryStat>> data, List<AccountsTable> accounts, Calendar nearestData);
    }


}
