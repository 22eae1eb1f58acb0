/*
 * Loads the account records of one category of a user account book inside a time window, together
 * with the icon lookups needed to draw them. start() queues a NonBlockTask keyed on
 * SyncDataLock.class. Inside it the callback hears onTaskStarted, and the record query runs either
 * by main category alone or by main and sub category. Both sub-category icon maps are then read,
 * and everything is delivered together through onTaskDone.
 */
package com.lanbenia.jizhang.main.data.thread;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.WarpCategoryIcon;
import com.lanbenia.jizhang.main.data.model.WarpSubCategory;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.activity.CategoryFlowActivity;
import com.lanbenia.jizhang.util.NonBlockTask;

import java.util.List;
import java.util.Map;

/**
 * 查询指定类别下的流水记录列表
 **/
public class QueryCategoryFlowThread {
    private static final String TAG = QueryCategoryFlowThread.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final Context mContext;
    private final CallBack mCallBack;
    private final UserAccountsTable mUserAccounts;
    private final int mAccountsType;
    private final int mCategoryType;
    private final long mStartTs;
    private final long mEndTs;
    private final String mMainName;
    private final String mSubName;

    /**
     * The arguments arrive as main name, sub name, start, end, which differs from the field order.
     * The sub name is only consulted when categoryType is not the main-only mode.
     */
    public QueryCategoryFlowThread(Context context,
                                   CallBack callBack,
                                   UserAccountsTable userAccounts,
                                   int accountsType,
                                   int categoryType,
                                   String mainName,
                                   String subName,
                                   long startTs,
                                   long endTs) {
        mContext = context;
        mCallBack = callBack;
        mUserAccounts = userAccounts;
        mStartTs = startTs;
        mEndTs = endTs;
        mAccountsType = accountsType;
        mCategoryType = categoryType;
        mMainName = mainName;
        mSubName = subName;
    }

    public void start() {
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                mCallBack.onTaskStarted();

                // 类别类型 0 只按主类别查询，否则同时按子类别查询
                List<AccountsTable> accountsList;
                if (mCategoryType == CategoryFlowActivity.MODE_CATEGORY_TYPE_MAIN) {
                    accountsList = AccountsTable.queryTargetAccountsList(mUserAccounts,
                            mAccountsType,
                            mMainName, mStartTs, mEndTs);
                } else {
                    // Any categoryType other than MODE_CATEGORY_TYPE_MAIN lands here, so mSubName
                    // is used as a filter in addition to mMainName and the same start and end
                    // bounds.
                    accountsList = AccountsTable.queryTargetAccountsList(mUserAccounts,
                            mAccountsType,
                            mMainName, mSubName, mStartTs, mEndTs);
                }

                // Both maps are loaded on every run regardless of mAccountsType: type 0 fills the
                // out map and type 1 the in map, so the receiver can resolve icons for records of
                // either kind.
                Map<WarpSubCategory, String> outSubName2Icon =
                        SubCategoryTable.getAllSubCategoryIcon(mUserAccounts, 0);
                Map<WarpSubCategory, String> inSubName2Icon =
                        SubCategoryTable.getAllSubCategoryIcon(mUserAccounts, 1);

                WarpCategoryIcon warpCategoryIcon = new WarpCategoryIcon();
                warpCategoryIcon.mOutSubName2Icon = outSubName2Icon;
                warpCategoryIcon.mInSubName2Icon = inSubName2Icon;
                mCallBack.onTaskDone(accountsList, warpCategoryIcon);
            }
        }, SyncDataLock.class).start();
    }

    public interface CallBack {
        void onTaskStarted();

        void onTaskDone(List<AccountsTable> accountsList, WarpCategoryIcon warpCategoryIcon);
    }
}
