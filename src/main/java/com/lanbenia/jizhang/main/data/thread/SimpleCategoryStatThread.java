/*
 * Builds the per-main-category totals shown on the main screen for one accounts type and picks
 * which month to summarise. start() reports onTaskStarted on the caller's thread. Inside a
 * NonBlockTask keyed on SyncDataLock.class it chooses the current month if that month has any
 * record, otherwise the month of the latest record. It then sums prices, groups them by main
 * category name and sorts the groups by amount. Finally it caches the result in CachePref as JSON
 * and returns the total, the groups and the chosen month's Calendar.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.google.gson.Gson;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.main.data.model.SimpleCategoryStat;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.pref.CachePref;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.TimeUtils;
import com.lanbenia.jizhang.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询主界面简单的分类统计信息的线程
 **/
public class SimpleCategoryStatThread {
    private static final String TAG = SimpleCategoryStatThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;

    public SimpleCategoryStatThread(Context context, CallBack callBack,
                                    UserAccountsTable userAccounts,
                                    int accountsType) {
        mContext = context;
        mCallBack = callBack;
        mAccountsType = accountsType;
        mUserAccounts = userAccounts;
    }

    public void start() {
        // Unlike the other query classes, onTaskStarted is called here before the task is created,
        // so it runs synchronously on whatever thread calls start().
        mCallBack.onTaskStarted();

        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                // The count covers all records of the current month with no accounts type filter.
                // A month holding only records of the other type therefore still takes the first
                // branch and can produce an empty list.
                final long currCount = AccountsTable.queryTargetAccountsCount(
                        mUserAccounts,
                        TimeUtils.getMonthStart(System.currentTimeMillis()),
                        TimeUtils.getMonthEndTime(System.currentTimeMillis()));

                List<AccountsTable> accountsList;
                // Holds the current time unless the fallback branch finds a record; the receiver
                // gets it as the month being summarised.
                Calendar calendar = Calendar.getInstance();
                if (currCount > 0) {
                    // 自然月下有记录
                    accountsList = AccountsTable.queryTargetAccountsList(mUserAccounts,
                            mAccountsType,
                            TimeUtils.getMonthStart(System.currentTimeMillis()),
                            TimeUtils.getMonthEndTime(System.currentTimeMillis()));
                } else {
                    // 自然月下无记录，选择最近有记录的一个月展示
                    Long firstAccountsTs = AccountsTable.queryFirstAccountsTs(mUserAccounts);

                    List<AccountsTable> allTsList = new ArrayList<>();
                    if (firstAccountsTs != null) {
                        // Descending order puts the newest record first. The range runs from the
                        // month of the earliest record to the end of the current month, and
                        // calendar still holds the current time at this point.
                        allTsList = AccountsTable.queryAccountsListOrderDescTs(mUserAccounts,
                                TimeUtils.getMonthStart(firstAccountsTs),
                                TimeUtils.getMonthEndTime(calendar.getTimeInMillis()));
                    }

                    accountsList = new ArrayList<>();
                    if (!allTsList.isEmpty()) {
                        AccountsTable accountsTable = allTsList.get(0);
                        if (accountsTable != null) {
                            Long accountsTs = accountsTable.getAccountsTs();
                            // The latest record of any type decides the month: a newest record in
                            // March moves calendar to March, and the type-filtered query below
                            // covers all of March.
                            calendar.setTimeInMillis(accountsTs);

                            accountsList = AccountsTable.queryTargetAccountsList(mUserAccounts,
                                    mAccountsType,
                                    TimeUtils.getMonthStart(accountsTs),
                                    TimeUtils.getMonthEndTime(accountsTs));
                        }
                    }
                }

                // The grand total covers every record in the chosen list. It is computed before
                // grouping so each new group can carry it as total_price.
                double totalPrice = 0;
                for (AccountsTable accounts : accountsList) {
                    totalPrice += accounts.getPrice();
                }

                Map<String, SimpleCategoryStat> accountsCategoryStatMap = new HashMap<>();
                for (AccountsTable accounts : accountsList) {
                    String categoryName = accounts.getMainCategory();
                    SimpleCategoryStat stat = accountsCategoryStatMap.get(categoryName);
                    if (stat == null) {
                        stat = new SimpleCategoryStat();
                        // A null main category is tolerated; the icon lookup then uses an empty
                        // name.
                        stat.mainCategory = MainCategoryTable.getMainCategory(mUserAccounts, mAccountsType,
                                accounts.getMainCategory());
                        // Example: records food 30, food 20 and transport 50 give totalPrice 100.
                        // The food group starts at 30 and reaches 50 in the else branch, transport
                        // is 50, and both keep total_price 100.
                        stat.price = accounts.getPrice();
                        stat.total_price = totalPrice;

                        String icon = MainCategoryTable.getMainCategoryIcon(
                                mUserAccounts,
                                stat.mainCategory == null ? "" : stat.mainCategory.getName(),
                                mAccountsType);
                        int iconId = Utils.getDrawableIdFromString(mContext, icon);
                        // An id of 0 is treated as no matching drawable, and the generic
                        // category_more icon is used instead.
                        if (iconId == 0) {
                            iconId = R.drawable.category_more;
                        }
                        stat.icon = iconId;

                        accountsCategoryStatMap.put(categoryName, stat);
                    } else {
                        stat.price += accounts.getPrice();
                        accountsCategoryStatMap.put(categoryName, stat);
                    }
                }

                // Sort by price, highest first
                List<SimpleCategoryStat> categoryList = new ArrayList<>(accountsCategoryStatMap.values());
                Collections.sort(categoryList, new Comparator<SimpleCategoryStat>() {
                    @Override
                    public int compare(SimpleCategoryStat stat1, SimpleCategoryStat stat2) {
                        // The arguments are swapped to get descending order. Groups with equal
                        // price keep their HashMap iteration order, which is unspecified.
                        return Double.compare(stat2.price, stat1.price);
                    }
                });

                // Cache the result as JSON
                if (mAccountsType == 0) {
                    // Type 0 is stored under the out key and every other type under the in key.
                    // The user account book id is stored alongside, so a cached entry can be
                    // matched to its book.
                    CachePref.CacheModelSimpleOutCategoryStat cModel
                            = new CachePref.CacheModelSimpleOutCategoryStat();
                    cModel.userAccountsId = mUserAccounts.getId();
                    cModel.totalPrice = totalPrice;
                    cModel.categoryList = categoryList;
                    CachePref.put("simple_out_category_stat", new Gson().toJson(cModel));
                } else {
                    CachePref.CacheModelSimpleInCategoryStat cModel
                            = new CachePref.CacheModelSimpleInCategoryStat();
                    cModel.userAccountsId = mUserAccounts.getId();
                    cModel.totalPrice = totalPrice;
                    cModel.categoryList = categoryList;
                    CachePref.put("simple_in_category_stat", new Gson().toJson(cModel));
                }

                mCallBack.onTaskDone(totalPrice, categoryList, calendar);
            }
        }, SyncDataLock.class).start();
    }

    public interface CallBack {
        void onTaskStarted();

        void onTaskDone(double totalPrice, List<SimpleCategoryStat> categoryList, Calendar accountsCalendar);
    }
}
