/*
 * Reads every main category of a user account book and reports it through a two-step callback.
 * start() submits a NonBlockTask keyed on SyncDataLock.class whose Runnable calls onTaskStarted,
 * performs the query and then calls onTaskDone with the list.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.util.NonBlockTask;

import java.util.List;

/**
 * 查询所有主类别的线程
 **/
public class QueryMainCategoryThread {
    private static final String TAG = QueryMainCategoryThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;

    public QueryMainCategoryThread(Context context, CallBack callBack,
                                   UserAccountsTable userAccounts) {
        mContext = context;
        mCallBack = callBack;
        mUserAccounts = userAccounts;
    }

    public void start() {
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                mCallBack.onTaskStarted();

                // The second argument is fixed at true for every use of this class, and the list
                // reaches onTaskDone without further filtering.
                List<MainCategoryTable> mainCategoryList =
                        MainCategoryTable.getAllMainCategory(mUserAccounts, true);

                mCallBack.onTaskDone(mainCategoryList);
            }
        }, SyncDataLock.class).start();
    }

    public interface CallBack {
        void onTaskStarted();

        void onTaskDone(List<MainCategoryTable> mainCategoryList);
    }
}
