/*
 * Looks up the timestamps of the earliest and latest account records for one user account book.
 * start() wraps both queries in a NonBlockTask keyed on SyncDataLock.class, reports onTaskStarted
 * from inside that task, runs the first-timestamp query and then the last-timestamp query, and
 * hands both results to onTaskDone.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.util.NonBlockTask;

/**
 * 查询所有账单起止时间戳的线程
 **/
public class QueryAccountsTsIntervalThread {
    private static final String TAG = QueryAccountsTsIntervalThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;

    public QueryAccountsTsIntervalThread(Context context, CallBack callBack,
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

                Long startTs = AccountsTable.queryFirstAccountsTs(mUserAccounts);
                Long endTs = AccountsTable.queryLastAccountsTs(mUserAccounts);

                // Both values are boxed Long and are passed through unchecked, so an
                // implementation should not unbox them without a null test.
                mCallBack.onTaskDone(startTs, endTs);
            }
        }, SyncDataLock.class).start();
    }

    public interface CallBack {
        void onTaskStarted();

        void onTaskDone(Long firstTs, Long lastTs);
    }
}
