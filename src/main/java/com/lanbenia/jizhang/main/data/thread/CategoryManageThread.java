/*
 * Loads the main categories of one account book and accounts type, each with its sub-categories,
 * and hands the map to a CallBack. start wraps the work in a NonBlockTask that is given
 * SyncDataLock.class, as the other loaders here do, and both callback methods are called from
 * inside that task.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.util.NonBlockTask;

import java.util.LinkedHashMap;
import java.util.List;

public class CategoryManageThread {
    private static final String TAG = CategoryManageThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;

    public CategoryManageThread(Context context, CallBack callBack, UserAccountsTable userAccounts, int accountsType) {
        mContext = context;
        mCallBack = callBack;
        mAccountsType = accountsType;
        mUserAccounts = userAccounts;
    }

    /**
     * onTaskStarted runs before the query and onTaskDone receives its result; the map's order is
     * whatever getAllCategory builds, and the LinkedHashMap keeps that order.
     */
    public void start() {
        NonBlockTask asyncTask = new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                mCallBack.onTaskStarted();
                LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> allCategory =
                        MainCategoryTable.getAllCategory(mUserAccounts, mAccountsType);
                mCallBack.onTaskDone(allCategory);
            }
        }, SyncDataLock.class);
        asyncTask.start();
    }

    public static interface CallBack {
        void onTaskStarted();
        void onTaskDone(LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> allData);
    }


}
