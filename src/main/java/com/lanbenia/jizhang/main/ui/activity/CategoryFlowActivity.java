/*
 * Shows the bookkeeping records of one category within a time range as a list grouped under
 * per-day header rows, with native ads mixed in. onCreate reads the intent extras into fields
 * (preData), sets up the title and list (initView), then loadData starts a QueryCategoryFlowThread
 * whose callback moves to the UI thread and hands the results to refreshListView. refreshListView
 * rebuilds mDataSet, the list shared with CategoryFlowAdapter, and then asks for stream ads that
 * are inserted into the adapter's data once loaded. A ChangeAccountsTableEvent runs loadData
 * again, and tapping a record row opens WriteAccountsActivity in update mode for that record.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeAccountsTableEvent;
import com.lanbenia.jizhang.main.data.model.AccountsFlow;
import com.lanbenia.jizhang.main.data.model.WarpCategoryIcon;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.thread.QueryCategoryFlowThread;
import com.lanbenia.jizhang.main.ui.adapter.CategoryFlowAdapter;
import com.lanbenia.jizhang.main.ui.dialog.LoadingDialog;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.TimeUtils;
import com.lanbenia.jizhang.util.Utils;
import com.qixinginc.module.smartad.BaseNativeAd;
import com.qixinginc.module.smartad.LoadNativeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单类别流水
 */
public class CategoryFlowActivity extends BaseActivity {

    /**
     * Keys for the launch extras read in preData; EXTRA_ACCOUNTS_TYPE is also reused as the key
     * when a tapped record is forwarded to WriteAccountsActivity.
     */
    public static final String EXTRA_CATEGORY_TYPE = "EXTRA_CATEGORY_TYPE";
    public static final String EXTRA_MAIN_CATEGORY_NAME = "EXTRA_MAIN_CATEGORY_NAME";  // 一级类目名字参数
    public static final String EXTRA_SUB_CATEGORY_NAME = "EXTRA_SUB_CATEGORY_NAME";
    public static final String EXTRA_ACCOUNTS_TYPE = "EXTRA_ACCOUNTS_TYPE";
    public static final String EXTRA_START_TS = "EXTRA_START_TS";
    public static final String EXTRA_END_TS = "EXTRA_END_TS";

    /**
     * Values of EXTRA_CATEGORY_TYPE: in main mode the main category name is shown as the title, in
     * sub mode the sub category name is; both names are passed to the query thread.
     */
    public static final int MODE_CATEGORY_TYPE_MAIN = 0;
    public static final int MODE_CATEGORY_TYPE_SUB = 1;
    private int mCurrAccountsType;
    private int mCurrCategoryType = MODE_CATEGORY_TYPE_MAIN;
    private String mCurrMainCategoryName;
    private String mCurrSubCategoryName;
    /**
     * Row list given to CategoryFlowAdapter at construction; refreshListView clears and refills
     * this same list instead of replacing it, then notifies the adapter.
     */
    private List<AccountsFlow> mDataSet = new ArrayList<>();
    private TextView mActionBarTitle;
    private View mActionBarLeft;
    private ListView mListView;
    private CategoryFlowAdapter mAdapter;
    /**
     * Bounds of the queried time range, passed unchanged to QueryCategoryFlowThread.
     */
    private long mStartTs;
    private long mEndTs;

    /**
     * 查询统计流水线程
     */
    private volatile QueryCategoryFlowThread mQueryCategoryFlowThread;

    /**
     * Runs on the main thread, so it reads and sets mQueryCategoryFlowThread on the same thread as
     * the query callback; an event that arrives while a query is running is dropped by loadData's
     * guard.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeAccountsTableEvent event) {
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before the layout is inflated when verifyIntent rejects the launch intent.
        if (!verifyIntent()) {
            return;
        }

        setContentView(R.layout.activity_category_flow);
        showInterAd("ad_interstitial_statistic2detail");

        preData();
        initView();
        loadData();
        EventBus.getDefault().register(this);
    }

    private void preData() {
        Intent intent = getIntent();
        // A missing intent or extras bundle closes the screen with finish(false); individual
        // missing extras instead fall back to the defaults below.
        if (intent == null) {
            finish(false);
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish(false);
            return;
        }
        mCurrAccountsType = intent.getIntExtra(EXTRA_ACCOUNTS_TYPE, 0);
        mCurrCategoryType = intent.getIntExtra(EXTRA_CATEGORY_TYPE, MODE_CATEGORY_TYPE_MAIN);
        // Without range extras, the range defaults to the current month as computed by TimeUtils.
        mStartTs = intent.getLongExtra(EXTRA_START_TS, TimeUtils.getMonthStart());
        mEndTs = intent.getLongExtra(EXTRA_END_TS, TimeUtils.getMonthEndTime());

        mCurrMainCategoryName = intent.getStringExtra(EXTRA_MAIN_CATEGORY_NAME);
        // The sub category name is read only in sub mode, so it stays null in main mode.
        if (mCurrCategoryType == MODE_CATEGORY_TYPE_SUB) {
            mCurrSubCategoryName = intent.getStringExtra(EXTRA_SUB_CATEGORY_NAME);
        }
    }

    /**
     * Picks the name that matches the current mode and falls back to "未分类" when it is null or
     * empty; for example main mode with an empty main name shows "未分类".
     */
    private String getCategoryName() {
        String categoryName = mCurrCategoryType == MODE_CATEGORY_TYPE_MAIN ? mCurrMainCategoryName : mCurrSubCategoryName;
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = "未分类";
        }
        return categoryName;
    }


    private void initView() {
        mActionBarTitle = findViewById(R.id.action_bar_title);
        mActionBarTitle.setText(getCategoryName());

        mActionBarLeft = findViewById(R.id.action_bar_left);
        mActionBarLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });

        // A long press on the back button recreates the activity, which runs onCreate again and
        // reloads the data.
        mActionBarLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recreate();
                return true;
            }
        });

        mListView = findViewById(R.id.list_view);
        // The empty view is added to the list's parent so setEmptyView can show it whenever
        // mDataSet has no rows.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_no_data, null, false);
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        mAdapter = new CategoryFlowAdapter(this, mDataSet);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeat taps are ignored through Utils.isFastClick.
                if (Utils.isFastClick()) {
                    return;
                }
                // position indexes mDataSet directly; only rows whose LAYOUT_MODE is LAYOUT_ITEM
                // open the editor, so day header rows do nothing.
                AccountsFlow clickItem = mDataSet.get(position);
                if (clickItem.LAYOUT_MODE == AccountsFlow.LAYOUT_ITEM) {
                    Intent intent = new Intent(CategoryFlowActivity.this, WriteAccountsActivity.class);
                    intent.putExtra(EXTRA_ACCOUNTS_TYPE, clickItem.accountsTable.getAccountsType());
                    intent.putExtra("EXTRA_MODE", WriteAccountsActivity.MODE_UPDATE);
                    // The editor gets the whole record as JSON produced by Gson, together with
                    // MODE_UPDATE.
                    intent.putExtra("EXTRA_ACCOUNTS_DETAIL", new Gson().toJson(clickItem.accountsTable));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    private void loadData() {
        // Only one query runs at a time: the guard returns while a thread exists, and the field is
        // cleared in the UI-thread callback.
        if (mQueryCategoryFlowThread != null) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        mQueryCategoryFlowThread = new QueryCategoryFlowThread(this, new QueryCategoryFlowThread.CallBack() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(final List<AccountsTable> list, final WarpCategoryIcon categoryIcon) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is cleared before the finishing check so that a later loadData
                        // can start again; when the activity is finishing, the list is not
                        // refreshed and the dialog is not dismissed.
                        mQueryCategoryFlowThread = null;
                        if (isFinishing()) {
                            return;
                        }
                        refreshListView(list, categoryIcon);
                        loadingDialog.dismiss();
                    }
                });
            }
        }, MyApp.getCurrUserAccounts(), mCurrAccountsType, mCurrCategoryType,
                mCurrMainCategoryName, mCurrSubCategoryName, mStartTs, mEndTs);

        mQueryCategoryFlowThread.start();
    }

    /**
     * Groups records by a day label in a LinkedHashMap, which keeps labels in first-seen order, so
     * headers follow the order of the query results. For example, records on 5 March, 5 March and
     * 4 March give the rows header, item, item, header, item.
     */
    private void refreshListView(final List<AccountsTable> list, final WarpCategoryIcon categoryIcon) {
        /*
         * 数据格式化
         */
        LinkedHashMap<String, List<AccountsTable>> dataMap = new LinkedHashMap<>();
        for (AccountsTable tb : list) {
            // The calendar uses Config.TIME_ZONE, so day boundaries follow that zone rather than
            // the device default.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(Config.TIME_ZONE);
            cal.setTimeInMillis(tb.getAccountsTs());
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, hence the +1; month 2 and day 5 give "03月05日 "
            // followed by the weekday text.
            String date = String.format("%02d月%02d日 %s",
                    month + 1, day, TimeUtils.getWeekDay(cal)
            );
            List<AccountsTable> subList = dataMap.get(date);
            if (subList == null) {
                subList = new ArrayList<>();
                subList.add(tb);
                dataMap.put(date, subList);
            } else {
                subList.add(tb);
            }
        }

        /*
         * 添加数据集合
         */
        mDataSet.clear();
        // Each day label becomes one title row followed by its item rows, and every item row
        // carries the same categoryIcon.
        for (String mapKey : dataMap.keySet()) {
            AccountsFlow flow = new AccountsFlow();
            flow.LAYOUT_MODE = AccountsFlow.LAYOUT_TITLE;
            flow.date = mapKey;
            mDataSet.add(flow);
            List<AccountsTable> subList = dataMap.get(mapKey);
            for (AccountsTable accountsTable : subList) {
                flow = new AccountsFlow(categoryIcon);
                flow.LAYOUT_MODE = AccountsFlow.LAYOUT_ITEM;
                flow.date = mapKey;
                flow.accountsTable = accountsTable;
                mDataSet.add(flow);
            }
        }

        // Ads are added asynchronously by addStreamAds; the notify below shows the records right
        // away.
        addStreamAds();
        mAdapter.notifyDataSetChanged();
    }

    private void addStreamAds() {
        getAd().loadNative("ad_stream_customize_accounts_flow", 3, new LoadNativeListener() {
            @Override
            public void onTaskDone(boolean isSuccess, List<BaseNativeAd> datas) {
                if (datas == null || datas.isEmpty()) {
                    return;
                }
                List<AccountsFlow> data = mAdapter.getData();
                int dataCount = data.size();

                // With four or fewer rows, only the first ad is used and it is appended at the
                // end.
                if (dataCount <= 4) {
                    BaseNativeAd nativeAd = datas.get(0);
                    data.add(new AccountsFlow(nativeAd));
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                Iterator<BaseNativeAd> iterator = datas.iterator();

                // Otherwise ads are inserted starting at row 4, and each next position is 4 plus a
                // random 0 to 3 further on, so gaps are 4 to 7 rows. The loop compares against
                // dataCount taken before any insert and stops when ads run out; with 20 rows the
                // second ad lands at row 8 to 11.
                int nextPos = 4;
                while (nextPos < dataCount && iterator.hasNext()) {
                    BaseNativeAd nativeAd = iterator.next();
                    LogUtils.dTag("stream_ad", "add index:" + nextPos + "," + nativeAd + "--data count:" + dataCount);
                    data.add(nextPos, new AccountsFlow(nativeAd));
                    mAdapter.notifyDataSetChanged();

                    int interval = 4;
                    nextPos += interval + (int) (Math.random() * interval);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }
}
