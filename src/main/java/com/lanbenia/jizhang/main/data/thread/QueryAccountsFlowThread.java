/*
 * Loads every bill of an account book in a time range, together with the sub-category icon names
 * for accounts types 0 and 1, and hands both to a CallBack. start runs the work in a NonBlockTask
 * given SyncDataLock.class, and onTaskStarted and onTaskDone are both called from inside that
 * task.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.WarpCategoryIcon;
import com.lanbenia.jizhang.main.data.model.WarpSubCategory;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.util.NonBlockTask;

import java.util.List;
import java.util.Map;

public class QueryAccountsFlowThread {
    private static final String TAG = QueryAccountsFlowThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final long mStartTs, mEndTs;

    public QueryAccountsFlowThread(Context context, CallBack callBack, UserAccountsTable userAccounts, long startTs, long endTs) {
        mContext = context;
        mCallBack = callBack;
        mUserAccounts = userAccounts;
        mStartTs = startTs;
        mEndTs = endTs;
    }

    public void start() {
        NonBlockTask asyncTask = new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                mCallBack.onTaskStarted();
                // This query takes no accounts type, so bills of every type in the range are
                // returned. The two icon maps, outSubName2Icon for type 0 and inSubName2Icon for
                // type 1, are built alongside it and packed into one WarpCategoryIcon.
                List<AccountsTable> accountsList = AccountsTable.queryTargetAccountsList(mUserAccounts, mStartTs, mEndTs);

                Map<WarpSubCategory, String> outSubName2Icon = SubCategoryTable.getAllSubCategoryIcon(mUserAccounts, 0);
                Map<WarpSubCategory, String> inSubName2Icon = SubCategoryTable.getAllSubCategoryIcon(mUserAccounts, 1);

                WarpCategoryIcon warpCategoryIcon = new WarpCategoryIcon();
                warpCategoryIcon.mOutSubName2Icon = outSubName2Icon;
                warpCategoryIcon.mInSubName2Icon = inSubName2Icon;

                mCallBack.onTaskDone(accountsList, warpCategoryIcon);
            }
        }, SyncDataLock.class);
        asyncTask.start();
    }

    public static interface CallBack {
        void onTaskStarted();

        void onTaskDone(List<AccountsTable> accountsList, WarpCategoryIcon warpCategoryIcon);
    }


}
