/*
 * Fetches the frequently used sub categories of one accounts type for a user account book. start()
 * runs the query inside a NonBlockTask keyed on SyncDataLock.class. It calls onTaskStarted first
 * from within that task, then passes the resulting list unchanged to onTaskDone.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.util.NonBlockTask;

import java.util.List;

/**
 * 查询常用类别线程
 **/
public class QueryCommonCategoryThread {
    private static final String TAG = QueryCommonCategoryThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;

    public QueryCommonCategoryThread(Context context, CallBack callBack, UserAccountsTable userAccounts,
                                     int accountsType) {
        mContext = context;
        mCallBack = callBack;
        mAccountsType = accountsType;
        mUserAccounts = userAccounts;
    }

    public void start() {
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                mCallBack.onTaskStarted();

                // Only the user account book and the accounts type filter this query. The list
                // goes to the callback as returned, with no sorting or null check here.
                List<SubCategoryTable> cList
                        = SubCategoryTable.queryCommonCategoryList(mUserAccounts, mAccountsType);

                mCallBack.onTaskDone(cList);
            }
        }, SyncDataLock.class).start();
    }

    public interface CallBack {
        void onTaskStarted();

        void onTaskDone(List<SubCategoryTable> categoryList);
    }
}
