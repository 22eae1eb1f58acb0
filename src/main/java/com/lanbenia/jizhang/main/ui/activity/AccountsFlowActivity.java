/*
 * Shows the current user's account entries for one month, grouped by day, and lets the user narrow
 * them by month, by main category and by a minimum amount. onCreate parses the optional starting
 * category, builds views and listeners, then loadData runs two queries at once: one for the first
 * and last entry timestamps, which feeds initMonthCalendarList, and one for main categories.
 * Entries are loaded on background tasks holding SyncDataLock and converted into title and item
 * rows kept in mAllDataSet. filterFlowData rebuilds the adapter from that set and then inserts
 * native ad rows. Swipe gestures and the month popup load neighbouring months, and a
 * ChangeAccountsTableEvent rebuilds the month list and reloads.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeAccountsTableEvent;
import com.lanbenia.jizhang.main.data.model.AccountsFlow;
import com.lanbenia.jizhang.main.data.model.WarpCategoryIcon;
import com.lanbenia.jizhang.main.data.model.WarpMainCategoryTable;
import com.lanbenia.jizhang.main.data.model.WarpSubCategory;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.QueryAccountsFlowThread;
import com.lanbenia.jizhang.main.data.thread.QueryAccountsTsIntervalThread;
import com.lanbenia.jizhang.main.data.thread.QueryMainCategoryThread;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.adapter.AccountsFlowAdapter;
import com.lanbenia.jizhang.main.ui.dialog.LoadingDialog;
import com.lanbenia.jizhang.main.ui.widget.AccountsFlowFoot;
import com.lanbenia.jizhang.main.ui.widget.AccountsFlowHead;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.main.ui.widget.MyPopupWindow;
import com.lanbenia.jizhang.main.ui.widget.NumberDecimalFilter;
import com.lanbenia.jizhang.util.DateUtils;
import com.lanbenia.jizhang.util.MyCallBack;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.TimeUtils;
import com.lanbenia.jizhang.util.Utils;
import com.lanbenia.jizhang.util.abslistview.ViewHolder;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;
import com.qixinginc.module.smartad.BaseNativeAd;
import com.qixinginc.module.smartad.LoadNativeListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountsFlowActivity extends BaseActivity {

    private static final String TAG = AccountsFlowActivity.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * 初始选中的主分类（MainCategoryTable 的 JSON），为空时表示全部
     *
     * @see #mCurrSelectCategory
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";

    /**
     * Only read inside initView, where the back-click listener is attached.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private View mActionBarLeft;

    private View mSelectDateLayout;
    private TextView mSelectDateTv;
    private View mSelectCategoryLayout;
    private TextView mSelectCategoryTv;
    private EditText mPriceEt;

    private ListView mListView;
    private LoadingDialog loadingDialog;

    private AccountsFlowAdapter mAdapter;

    /**
     * Unfiltered rows for the loaded month: one title row per day, each followed by that day's
     * item rows. Category and price filtering always start again from this list, so a filter
     * change needs no database query.
     */
    private List<AccountsFlow> mAllDataSet = new ArrayList<>();

    /**
     * Months that can be browsed, newest first: index 0 is the latest month and the last index is
     * the earliest. isInMonthCalendarList depends on this order.
     */
    private List<Calendar> mMonthCalendarList = new ArrayList<>();
    /**
     * Entries for the category popup. The first entry is a wrapper built with no category, the
     * same kind of object preData uses when no category is passed; the rest wrap the queried main
     * categories.
     */
    private List<WarpMainCategoryTable> mMainCategoryList = new ArrayList<>();

    /**
     * The three thread fields are non-null only while their query is running. Callbacks clear them
     * on the UI thread, and loadData and refreshData read them as in-progress guards.
     */
    private volatile QueryMainCategoryThread mQueryMainCategoryThread;
    private volatile QueryAccountsTsIntervalThread mQueryAccountsTsIntervalThread;
    private volatile QueryAccountsFlowThread mQueryAccountsFlowThread;

    /**
     * Sub-category icon maps passed to every item row. Set by loadAccounts and refreshData, then
     * reused when swipe paging refreshes the list.
     */
    private WarpCategoryIcon mWarpCategoryIcon;

    /**
     * Kept in a field because it is also installed as the global default creator, which onDestroy
     * clears.
     */
    private SmartSwipeRefresh.SmartSwipeRefreshViewCreator creator;

    /**
     * Runs on the main thread after the accounts table changes. If the event carries a timestamp,
     * the selected month jumps there. The month range is then re-read, because entries may have
     * been added or removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeAccountsTableEvent event) {
        if (event.getAccountsTs() != null) {
            mCurrSelectMonth.setTimeInMillis(event.getAccountsTs());
        }

        // The loading dialog stays up until the rebuilt month list has loaded its entries and the
        // date label is updated.
        showLoading();
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                final UserAccountsTable userAccounts = MyApp.getCurrUserAccounts();
                final Long min = AccountsTable.queryFirstAccountsTs(userAccounts);
                final Long max = AccountsTable.queryLastAccountsTs(userAccounts);
                // getRecent is false, so the month chosen above stays selected even when it has no
                // entries. The callback arrives on the UI thread, because initMonthCalendarList
                // posts it through runOnUiThread.
                initMonthCalendarList(false, min, max, new MyCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        updateSelectDateUI();
                        dismissLoading();
                    }
                });
            }
        }, SyncDataLock.class).start();
    }

    /**
     * 当前选择的分类类别
     */
    private WarpMainCategoryTable mCurrSelectCategory;
    /**
     * 当前选择的月份
     */
    private Calendar mCurrSelectMonth;

    /**
     * 当前输入的价格
     */
    private double mCurrInputPrice = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the intent is rejected, onCreate returns before any view is built or EventBus
        // registration happens.
        if (!verifyIntent()) return;

        setContentView(R.layout.activity_accounts_flow);

        showInterAd("ad_interstitial_home2detail");

        // Order matters: initListener attaches to views that initView looks up, and initData
        // writes to the date and category labels before loading.
        preData();
        initView();
        initListener();
        initData();

        EventBus.getDefault().register(this);
    }

    /**
     * A missing intent or missing extras call finish(false). onCreate still goes on with the
     * remaining setup afterwards.
     */
    private void preData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish(false);
            return;
        }
        if (intent.getExtras() == null) {
            finish(false);
            return;
        }

        // EXTRA_DATA holds a MainCategoryTable as JSON, decoded with Gson. An empty or absent
        // value gives a no-argument wrapper, which checkCategorySelect treats according to
        // isSelectAll.
        String data = intent.getStringExtra(EXTRA_DATA);
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            MainCategoryTable mainCategoryTable = gson.fromJson(data, MainCategoryTable.class);
            mCurrSelectCategory = new WarpMainCategoryTable(mainCategoryTable);
        } else {
            mCurrSelectCategory = new WarpMainCategoryTable();
        }
    }

    private void initListener() {
        mSelectDateLayout.setOnClickListener(new MyOnClickListener(true) {
            @Override
            public void onMyClick(View v) {
                // The soft keyboard is hidden first so the popup anchored under the layout is not
                // covered by the price keyboard.
                Utils.hideSoftInput(AccountsFlowActivity.this);
                SelectMonthPopup selectMonthPopup = new SelectMonthPopup(AccountsFlowActivity.this, mMonthCalendarList, mSelectDateLayout);
                selectMonthPopup.show();
            }
        });
        mSelectCategoryLayout.setOnClickListener(new MyOnClickListener(true) {
            @Override
            public void onMyClick(View v) {
                Utils.hideSoftInput(AccountsFlowActivity.this);
                SelectCategoryPopup selectCategoryPopup = new SelectCategoryPopup(AccountsFlowActivity.this, mMainCategoryList, mSelectCategoryLayout);
                selectCategoryPopup.show();
            }
        });
        mPriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Empty or unparsable text counts as 0, so checkAccountsPrice keeps every entry whose
            // price is at least 0.
            @Override
            public void afterTextChanged(Editable s) {
                final String priceStr = s.toString();
                double price = 0;
                if (!TextUtils.isEmpty(priceStr)) {
                    try {
                        price = Utils.stringToDouble(priceStr);
                    } catch (ParseException e) {
                        price = 0;
                    }
                }
                mCurrInputPrice = price;

                // Debounce: each keystroke cancels the pending filter pass and schedules a new one
                // 100 ms later. Typing "1", "12", "120" in quick succession therefore filters
                // once, with 120. The Runnable is created once and reused so removeCallbacks can
                // match the posted instance.
                OkHttpManager.getMainHandler().removeCallbacks(filterRunnable);
                if (filterRunnable == null) {
                    filterRunnable = new Runnable() {
                        @Override
                        public void run() {
                            filterFlowData();
                        }
                    };
                }
                OkHttpManager.getMainHandler().postDelayed(filterRunnable, 100);
            }
        });
    }

    /**
     * Built lazily on the first text change and reused afterwards. Sharing one instance is what
     * lets the debounce cancel an earlier post.
     */
    private Runnable filterRunnable;

    private void initView() {
        mActionBarLeft = findViewById(R.id.action_bar_left);
        mActionBarLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                AccountsFlowActivity.this.finish();
            }
        });
        View actionBarRight = findViewById(R.id.action_bar_right);
        actionBarRight.setOnClickListener(new MyOnClickListener() {

            @Override
            public void onMyClick(View v) {
                logEvent("UM_EVENT_ACCOUNTSFLOW_ACCOUNTS_BTN");
                // Opens the entry editor with no extras, so nothing about an existing entry is
                // passed.
                Intent intent = new Intent(AccountsFlowActivity.this, WriteAccountsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        View actionBarRight2 = findViewById(R.id.action_bar_right_2);
        actionBarRight2.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(AccountsFlowActivity.this, CalendarFlowActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        mSelectDateTv = findViewById(R.id.select_date_tv);
        mSelectDateLayout = findViewById(R.id.select_date_layout);
        mSelectCategoryTv = findViewById(R.id.select_category_tv);
        mSelectCategoryLayout = findViewById(R.id.select_category_layout);
        mPriceEt = findViewById(R.id.price);
        // The price box only accepts input that passes NumberDecimalFilter, constructed with 1E8
        // and two digits.
        mPriceEt.setFilters(new InputFilter[]{new NumberDecimalFilter(1E8).setDigits(2)});

        // Pulling down (onRefresh) moves to the month after the current one, and loading more
        // moves to the month before. Both finish the gesture with false when the target month is
        // outside mMonthCalendarList.
        SmartSwipeRefresh.SmartSwipeRefreshDataLoader loader = new SmartSwipeRefresh.SmartSwipeRefreshDataLoader() {
            @Override
            public void onRefresh(final SmartSwipeRefresh ssr) {
                loadNextMonthData(new SwitchPageCallBack() {
                    @Override
                    public void onSuccess(List<AccountsTable> dataList, Calendar hasDataCalendar) {
                        ssr.finished(true);
                        // Only on success are the selected month and label moved, and the new
                        // month's entries refiltered with the current category and price.
                        mCurrSelectMonth = hasDataCalendar;
                        updateSelectDateUI();
                        refreshListView(dataList, mWarpCategoryIcon);
                    }

                    @Override
                    public void onFail() {
                        ssr.finished(false);
                    }
                });
            }

            @Override
            public void onLoadMore(final SmartSwipeRefresh ssr) {
                loadLastMonthData(new SwitchPageCallBack() {
                    @Override
                    public void onSuccess(List<AccountsTable> dataList, Calendar hasDataCalendar) {
                        ssr.finished(true);
                        mCurrSelectMonth = hasDataCalendar;
                        updateSelectDateUI();
                        refreshListView(dataList, mWarpCategoryIcon);
                    }

                    @Override
                    public void onFail() {
                        ssr.finished(false);
                    }
                });
            }
        };
        mListView = findViewById(R.id.list_view);
        creator = new SmartSwipeRefresh.SmartSwipeRefreshViewCreator() {
            @Override
            public SmartSwipeRefresh.SmartSwipeRefreshHeader createRefreshHeader(Context context) {
                return new AccountsFlowHead(context);
            }

            @Override
            public SmartSwipeRefresh.SmartSwipeRefreshFooter createRefreshFooter(Context context) {
                return new AccountsFlowFoot(context);
            }
        };
        // The creator is installed as a static default before scaleMode wraps the list, so this
        // list gets the custom head and foot views.
        SmartSwipeRefresh.setDefaultRefreshViewCreator(creator);
        SmartSwipeRefresh.scaleMode(mListView, false).setDataLoader(loader);
        // The empty-state view is added to the list's parent and registered with setEmptyView, so
        // it shows whenever the adapter has no rows, including after a filter hides every entry.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_no_data, null, false);
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);

        // Created with no data; filterFlowData fills the adapter's own list through getData.
        mAdapter = new AccountsFlowAdapter(this, null);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a rapid repeat tap so the editor is not opened twice.
                if (Utils.isFastClick()) {
                    return;
                }
                AccountsFlow item = mAdapter.getItem(position);
                if (item == null) return;

                // Only entry rows open the editor. Title rows and ad rows do nothing when tapped.
                if (item.LAYOUT_MODE == AccountsFlow.LAYOUT_ITEM) {
                    // The editor receives the entry's type, update mode and the entry itself
                    // serialized as JSON.
                    Intent intent = new Intent(AccountsFlowActivity.this, WriteAccountsActivity.class);
                    intent.putExtra("EXTRA_ACCOUNTS_TYPE", item.accountsTable.getAccountsType());
                    intent.putExtra("EXTRA_MODE", WriteAccountsActivity.MODE_UPDATE);
                    Gson gson = new Gson();
                    intent.putExtra("EXTRA_ACCOUNTS_DETAIL", gson.toJson(item.accountsTable));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * Picking a different category only refilters the rows already in memory. Picking the selected
     * one again, judged by equals, does nothing.
     */
    private class SelectCategoryPopup extends MyPopupWindow<WarpMainCategoryTable> {

        public SelectCategoryPopup(Activity mActivity, List<WarpMainCategoryTable> dataSet, View triggerView) {
            super(mActivity, dataSet, triggerView);
        }

        @Override
        public void popupConvert(ViewHolder viewHolder, WarpMainCategoryTable mainCategoryTable) {
            TextView textView = (TextView) viewHolder.getView(R.id.text);
            textView.setText(mainCategoryTable.getName());
        }

        @Override
        public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup position indexes mMainCategoryList directly, the same list the popup was
            // built from.
            WarpMainCategoryTable item = mMainCategoryList.get(position);
            if (mCurrSelectCategory.equals(item)) {
                return;
            }
            mCurrSelectCategory = item;
            updateSelectCategoryUI();
            filterFlowData();
        }
    }

    /**
     * Unlike the category popup, picking a month queries the database for that month through
     * refreshData.
     */
    private class SelectMonthPopup extends MyPopupWindow<Calendar> {

        public SelectMonthPopup(Activity mActivity, List<Calendar> dataSet, View triggerView) {
            super(mActivity, dataSet, triggerView);
        }

        @Override
        public void popupConvert(ViewHolder viewHolder, Calendar month) {
            TextView text = (TextView) viewHolder.getView(R.id.text);
            // Calendar.MONTH is zero-based, so month index 2 prints as 03.
            text.setText(String.format("%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        }

        @Override
        public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
            Calendar calendar = mMonthCalendarList.get(position);
            // Comparing year and month only, not the full timestamp, means any instant in the
            // selected month counts as unchanged.
            if (calendar.get(Calendar.YEAR) == mCurrSelectMonth.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == mCurrSelectMonth.get(Calendar.MONTH)) {
                return;
            }
            mCurrSelectMonth = calendar;
            updateSelectDateUI();
            // If a refreshData query is already running, this request is dropped, but the label
            // has already changed to the picked month.
            refreshData(
                    TimeUtils.getMonthStart(mCurrSelectMonth.getTimeInMillis())
                    , TimeUtils.getMonthEndTime(mCurrSelectMonth.getTimeInMillis())
            );
        }
    }

    private void initData() {
        // Selection starts at the current month in Config.TIME_ZONE. loadData may move it to the
        // latest month with entries.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(Config.TIME_ZONE);
        calendar.setTimeInMillis(System.currentTimeMillis());
        mCurrSelectMonth = calendar;
        updateSelectDateUI();
        updateSelectCategoryUI();

        loadData();
    }

    private void updateSelectDateUI() {
        String format = String.format("%d年%02d月", mCurrSelectMonth.get(Calendar.YEAR), mCurrSelectMonth.get(Calendar.MONTH) + 1);
        mSelectDateTv.setText(format);
    }

    private void updateSelectCategoryUI() {
        mSelectCategoryTv.setText(mCurrSelectCategory.getName());
    }

    /**
     * Select-all keeps every entry. Otherwise both the main category name and the accounts type
     * must match, so a category with the same name under the other type is not included.
     */
    private boolean checkCategorySelect(AccountsTable accountsTable) {
        if (mCurrSelectCategory.isSelectAll()) {
            return true;
        } else {
            return mCurrSelectCategory.mainCategoryTable.getName().
                    equals(accountsTable.getMainCategory())
                    && mCurrSelectCategory.mainCategoryTable.getAccountsType()
                    .equals(accountsTable.getAccountsType());
        }
    }

    /**
     * Inclusive minimum: with input 50, entries of 50 and 80 stay and 49.99 is hidden.
     */
    private boolean checkAccountsPrice(AccountsTable accountsTable) {
        return accountsTable.getPrice() >= mCurrInputPrice;
    }

    /**
     * 根据类别和金额筛选数据
     */
    private void filterFlowData() {
        // The adapter list is rebuilt from scratch on each call, so ad rows from an earlier pass
        // are removed too.
        mAdapter.clearData();

        LinkedHashMap<String, List<AccountsFlow>> sortMap = new LinkedHashMap<>();
        for (AccountsFlow flow : mAllDataSet) {
            List<AccountsFlow> flows = sortMap.get(flow.date);

            if (flow.LAYOUT_MODE == AccountsFlow.LAYOUT_TITLE) {
                if (flows == null) {
                    flows = new ArrayList<>();
                    sortMap.put(flow.date, flows);
                }
                continue;
            }

            if (checkCategorySelect(flow.accountsTable) && checkAccountsPrice(flow.accountsTable)) {
                flows.add(flow);
            }
        }

        for (String key : sortMap.keySet()) {
            List<AccountsFlow> flows = sortMap.get(key);
            if (flows.isEmpty()) {
                continue;
            }
            AccountsFlow titleItem = new AccountsFlow();
            titleItem.LAYOUT_MODE = AccountsFlow.LAYOUT_TITLE;
            titleItem.date = flows.get(0).date;

            // Type 0 adds to the outgoing total and any other type to the incoming total. For
            // example, expenses of 30 and 20 and an income of 100 give out 50 and in 100.
            double inTotalPrice = 0;
            double outTotalPrice = 0;
            for (AccountsFlow flow : flows) {
                if (flow.accountsTable.getAccountsType() == 0) {
                    outTotalPrice += flow.accountsTable.getPrice();
                } else {
                    inTotalPrice += flow.accountsTable.getPrice();
                }
            }
            titleItem.inTotalPrice = inTotalPrice;
            titleItem.outTotalPrice = outTotalPrice;
            List<AccountsFlow> data = mAdapter.getData();
            data.add(titleItem);
            data.addAll(flows);
        }

        // Ads arrive through an asynchronous callback, so they are inserted into the adapter list
        // after the notify below.
        addStreamAds();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Groups entries by a day key such as "01月05日 " plus the weekday text, computed in
     * Config.TIME_ZONE. The key has no year, but every caller in this class passes entries bounded
     * to one month, so each key maps to one day. LinkedHashMap keeps days in the order they first
     * appear in dataList. Title rows here carry no totals; filterFlowData computes them.
     */
    private List<AccountsFlow> convert2AdapterData(List<AccountsTable> dataList
            , WarpCategoryIcon warpCategoryIcon) {
        LinkedHashMap<String, List<AccountsTable>> sortMap = new LinkedHashMap<>();
        for (AccountsTable accountsTable : dataList) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(Config.TIME_ZONE);
            calendar.setTimeInMillis(accountsTable.getAccountsTs());

            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            String monthDay = String.format("%02d月%02d日 %s", month + 1, day, TimeUtils.getWeekDay(calendar));
            List<AccountsTable> tables = sortMap.get(monthDay);
            if (tables == null) {
                tables = new ArrayList<>();
                tables.add(accountsTable);

                sortMap.put(monthDay, tables);
            } else {
                tables.add(accountsTable);
            }
        }

        List<AccountsFlow> adapterData = new ArrayList<>();

        for (String key : sortMap.keySet()) {
            AccountsFlow titleItem = new AccountsFlow();
            titleItem.LAYOUT_MODE = AccountsFlow.LAYOUT_TITLE;
            titleItem.date = key;
            adapterData.add(titleItem);

            List<AccountsTable> accountsTables = sortMap.get(key);
            for (AccountsTable accountsTable : accountsTables) {
                AccountsFlow flow = new AccountsFlow(warpCategoryIcon);
                flow.LAYOUT_MODE = AccountsFlow.LAYOUT_ITEM;
                flow.date = key;
                flow.accountsTable = accountsTable;

                adapterData.add(flow);
            }
        }

        return adapterData;
    }

    /**
     * Replaces the whole month's rows, then refilters so the current category and price still
     * apply to the new month.
     */
    private void refreshListView(List<AccountsTable> dataList, WarpCategoryIcon warpCategoryIcon) {
        List<AccountsFlow> adapterData = convert2AdapterData(dataList, warpCategoryIcon);
        mAllDataSet.clear();
        mAllDataSet.addAll(adapterData);
        filterFlowData();
    }

    /**
     * 使用多线程并发加载，回调全部调用完之后，隐藏loading
     */
    private void loadData() {
        // Returns only when both queries are still pending.
        if (mQueryMainCategoryThread != null && mQueryAccountsTsIntervalThread != null) {
            return;
        }

        showLoading();
        mQueryAccountsTsIntervalThread = new QueryAccountsTsIntervalThread(this,
                new QueryAccountsTsIntervalThread.CallBack() {

                    @Override
                    public void onTaskStarted() {

                    }

                    @Override
                    public void onTaskDone(Long min, Long max) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is cleared before the isFinishing check, so the guard
                                // in loadData resets even when the activity is closing.
                                mQueryAccountsTsIntervalThread = null;

                                if (isFinishing()) return;

                                // getRecent is true here: when the current month has no entries,
                                // the view jumps to the latest month that has some.
                                initMonthCalendarList(true, min, max, new MyCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        if (mQueryMainCategoryThread == null
                                                && mQueryAccountsTsIntervalThread == null) {
                                            dismissLoading();
                                        }
                                    }
                                });
                            }
                        });
                    }

                }, MyApp.getCurrUserAccounts());

        mQueryMainCategoryThread = new QueryMainCategoryThread(this, new QueryMainCategoryThread.CallBack() {

            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(List<MainCategoryTable> mainCategoryList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mQueryMainCategoryThread = null;

                        if (isFinishing()) return;

                        mMainCategoryList.clear();
                        // Position 0 of the popup is always the no-argument wrapper, followed by
                        // one wrapper per queried category in the returned order.
                        mMainCategoryList.add(new WarpMainCategoryTable());
                        for (MainCategoryTable mainCategoryTable : mainCategoryList) {
                            WarpMainCategoryTable item = new WarpMainCategoryTable();
                            item.mainCategoryTable = mainCategoryTable;
                            mMainCategoryList.add(item);
                        }

                        if (mQueryMainCategoryThread == null
                                && mQueryAccountsTsIntervalThread == null) {
                            dismissLoading();
                        }
                    }
                });
            }
        }, MyApp.getCurrUserAccounts());

        mQueryAccountsTsIntervalThread.start();
        mQueryMainCategoryThread.start();
    }

    /**
     * 根据账目的起止时间（至少包含当前月份）生成倒序的月份列表，然后加载当前月份的账目
     *
     * @param getRecent 当前月份没有账目时，是否定位到最近一个有账目的月份
     */
    private void initMonthCalendarList(boolean getRecent, Long min, Long max, final MyCallBack<String> callBack) {
        mMonthCalendarList.clear();

        Calendar now = Calendar.getInstance();
        now.setTimeZone(Config.TIME_ZONE);
        now.setTimeInMillis(System.currentTimeMillis());

        int currYear = now.get(Calendar.YEAR);
        int currIndex = now.get(Calendar.MONTH);

        int minYear = currYear;
        int minIndex = currIndex;
        int maxYear = currYear;
        int maxIndex = currIndex;
        if (min != null && max != null) {
            now.setTimeInMillis(min);
            minYear = now.get(Calendar.YEAR);
            minIndex = now.get(Calendar.MONTH);

            now.setTimeInMillis(max);
            maxYear = now.get(Calendar.YEAR);
            maxIndex = now.get(Calendar.MONTH);

            maxIndex = maxYear * 12 + maxIndex >= currYear * 12 + currIndex ? maxIndex : currIndex;
            maxYear = Math.max(maxYear, currYear);
        }

        // Walks years downward and months 11 to 0, skipping months before minIndex in minYear and
        // after maxIndex in maxYear. Example: min at index 10 of year Y-1 and max at index 1 of Y
        // give Y/1, Y/0, Y-1/11, Y-1/10.
        for (int year = maxYear; year >= minYear; year--) {
            for (int monthIndex = 11; monthIndex >= 0; monthIndex--) {
                if (year == minYear) {
                    if (monthIndex < minIndex) {
                        continue;
                    }
                }
                if (year == maxYear) {
                    if (monthIndex > maxIndex) {
                        continue;
                    }
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(Config.TIME_ZONE);
                // The day is pinned to 1 so that running on the 29th to 31st cannot push the entry
                // into the following month when a shorter month is set.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthIndex);
                mMonthCalendarList.add(calendar);
            }
        }

        // Entries are loaded only after the month list is built. The result is handed back on a
        // background thread, so UI work is posted with runOnUiThread.
        loadAccounts(getRecent, new AccountsFlowActivity.CallBack() {
            @Override
            public void onTaskDone(List<AccountsTable> dataList, WarpCategoryIcon warpCategoryIcon
                    , Calendar hasDataCalendar) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isFinishing()) return;

                        refreshListView(dataList, warpCategoryIcon);

                        // hasDataCalendar is non-null only when loadAccounts had to jump to
                        // another month. The selection then moves there.
                        if (hasDataCalendar != null) {
                            mCurrSelectMonth = hasDataCalendar;
                            updateSelectDateUI();
                        }

                        callBack.onSuccess("");
                    }
                });
            }
        });
    }

    /**
     * @param start 起始时间
     * @param end   截止时间
     */
    private void refreshData(long start, long end) {
        if (mQueryAccountsFlowThread != null) {
            return;
        }

        showLoading();
        mQueryAccountsFlowThread = new QueryAccountsFlowThread(this, new QueryAccountsFlowThread.CallBack() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(List<AccountsTable> dataList, WarpCategoryIcon warpCategoryIcon) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mQueryAccountsFlowThread = null;

                        if (isFinishing()) return;

                        // Stored so that later swipe paging, which loads entries without icons,
                        // can reuse the maps.
                        mWarpCategoryIcon = warpCategoryIcon;
                        refreshListView(dataList, warpCategoryIcon);

                        dismissLoading();
                    }
                });

            }
        }, MyApp.getCurrUserAccounts(), start, end);
        mQueryAccountsFlowThread.start();
    }

    /**
     * Result of swipe paging. hasDataCalendar is the target month, passed on success; onFail means
     * no move was possible.
     */
    public interface SwitchPageCallBack {
        void onSuccess(List<AccountsTable> dataList, Calendar hasDataCalendar);

        void onFail();
    }

    /**
     * 滑动到下一个月
     * @see #mCurrSelectMonth
     * @see #mMonthCalendarList
     */
    private void loadNextMonthData(final SwitchPageCallBack callBack) {
        if (mMonthCalendarList.isEmpty()) {
            callBack.onFail();
            return;
        }

        // The target is one month after the selected month's timestamp. Its month start and end
        // bound the query.
        final long time = DateUtils.addMonths(mCurrSelectMonth.getTimeInMillis(), 1).getTime();
        if (!isInMonthCalendarList(time)) {
            callBack.onFail();
            return;
        }

        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                final List<AccountsTable> accountsList = AccountsTable.queryTargetAccountsList(
                        MyApp.getCurrUserAccounts()
                        , TimeUtils.getMonthStart(time)
                        , TimeUtils.getMonthEndTime(time));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The calendar is built from the target timestamp, and the caller adopts
                        // it as the new selected month.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        callBack.onSuccess(accountsList, calendar);
                    }
                });
            }
        }, SyncDataLock.class).start();
    }

    /**
     * 验证选择的月份时间处于有账目数据的时间范围内
     */
    private boolean isInMonthCalendarList(long time) {
        final long start = TimeUtils.getMonthStart(mMonthCalendarList.get(mMonthCalendarList.size() - 1).getTimeInMillis());
        final long end = TimeUtils.getMonthEndTime(mMonthCalendarList.get(0).getTimeInMillis());

        return start <= time && time <= end;
    }

    /**
     * 滑动到上一个月
     * @see #mCurrSelectMonth
     * @see #mMonthCalendarList
     */
    private void loadLastMonthData(final SwitchPageCallBack callBack) {
        if (mMonthCalendarList.isEmpty()) {
            callBack.onFail();
            return;
        }

        // Same flow as loadNextMonthData, one month back.
        final long time = DateUtils.addMonths(mCurrSelectMonth.getTimeInMillis(), -1).getTime();
        if (!isInMonthCalendarList(time)) {
            callBack.onFail();
            return;
        }

        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                final List<AccountsTable> accountsList = AccountsTable.queryTargetAccountsList(
                        MyApp.getCurrUserAccounts()
                        , TimeUtils.getMonthStart(time)
                        , TimeUtils.getMonthEndTime(time));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        callBack.onSuccess(accountsList, calendar);
                    }
                });
            }
        }, SyncDataLock.class).start();
    }

    /**
     * Result of loadAccounts, delivered on a background thread. hasDataCalendar is null unless a
     * different month was chosen.
     */
    public interface CallBack {
        void onTaskDone(List<AccountsTable> dataList
                , WarpCategoryIcon warpCategoryIcon
                , Calendar hasDataCalendar);
    }

    /**
     * Runs under SyncDataLock. It queries the selected month, and if getRecent is set and that
     * month is empty, it searches for the newest entry from the month of the first entry up to the
     * end of the current month. The first element of that descending list gives the month to load.
     * Entries dated after the current month are not part of that search.
     */
    private void loadAccounts(final boolean getRecent, final CallBack callBack) {
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                UserAccountsTable userAccounts = MyApp.getCurrUserAccounts();
                List<AccountsTable> accountsList = AccountsTable.queryTargetAccountsList(
                        userAccounts
                        , TimeUtils.getMonthStart(mCurrSelectMonth.getTimeInMillis())
                        , TimeUtils.getMonthEndTime(mCurrSelectMonth.getTimeInMillis()));

                Calendar calendar = null;
                if (getRecent && accountsList.isEmpty()) {
                    Calendar now = Calendar.getInstance();
                    List<AccountsTable> tableList = new ArrayList<>();
                    Long min = AccountsTable.queryFirstAccountsTs(userAccounts);
                    if (min != null) {
                        tableList = AccountsTable.queryAccountsListOrderDescTs(userAccounts
                                , TimeUtils.getMonthStart(min)
                                , TimeUtils.getMonthEndTime(now.getTimeInMillis()));
                    }

                    // If the newest row is null, calendar still gets the current time and the list
                    // stays as the empty first query.
                    if (!tableList.isEmpty()) {
                        AccountsTable tableLast = tableList.get(0);
                        if (tableLast != null) {
                            final Long ts = tableLast.getAccountsTs();
                            now.setTimeInMillis(ts);
                            accountsList = AccountsTable.queryTargetAccountsList(userAccounts
                                    , TimeUtils.getMonthStart(ts)
                                    , TimeUtils.getMonthEndTime(ts));
                        }
                        calendar = now;
                    }
                }
                // Icon maps for type 0 and type 1 sub-categories, matching the out/in split used
                // for totals.
                Map<WarpSubCategory, String> outMap = SubCategoryTable.getAllSubCategoryIcon(userAccounts, 0);
                Map<WarpSubCategory, String> inMap = SubCategoryTable.getAllSubCategoryIcon(userAccounts, 1);

                // Assigned here on the background thread, before the callback posts to the UI
                // thread.
                mWarpCategoryIcon = new WarpCategoryIcon();
                mWarpCategoryIcon.mOutSubName2Icon = outMap;
                mWarpCategoryIcon.mInSubName2Icon = inMap;

                if (callBack != null) {
                    callBack.onTaskDone(accountsList, mWarpCategoryIcon, calendar);
                }
            }
        }, SyncDataLock.class).start();
    }

    /**
     * The dialog is created once and reused, so showing it again does not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        Utils.showDialog(loadingDialog);
    }

    public void dismissLoading() {
        Utils.dismissDialog(loadingDialog);
    }

    /**
     * 随机插入信息流广告，每隔4-7条数据插入一条广告；数据不超过4条时在末尾插入一条
     */
    private void addStreamAds() {
        getAd().loadNative("ad_stream_accounts_flow", 3, new LoadNativeListener() {
            @Override
            public void onTaskDone(boolean isSuccess, List<BaseNativeAd> baseNativeAdList) {
                if (baseNativeAdList == null) return;
                if (baseNativeAdList.isEmpty()) return;

                final List<AccountsFlow> data = mAdapter.getData();
                final int dataCount = data.size();
                if (dataCount <= 4) {
                    BaseNativeAd baseNativeAd = baseNativeAdList.get(0);
                    final AccountsFlow flow = new AccountsFlow(baseNativeAd);
                    data.add(flow);
                    mAdapter.notifyDataSetChanged();
                } else {
                    final int interval = 4;
                    Iterator<BaseNativeAd> iterator = baseNativeAdList.iterator();
                    int index = interval;
                    while (index < dataCount) {
                        if (iterator.hasNext()) {
                            BaseNativeAd baseNativeAd = iterator.next();

                            LogUtils.dTag("stream_ad", "add index:" + index + "," + baseNativeAd.toString() + "--data count:" + dataCount);

                            final AccountsFlow flow = new AccountsFlow(baseNativeAd);
                            data.add(index, flow);
                            mAdapter.notifyDataSetChanged();

                            // Indexes count positions in the list that already holds earlier ads,
                            // so each gap is measured after the previous insertion.
                            index = index + interval + ((int) (Math.random() * interval));
                        } else {
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The default creator is static and this anonymous creator holds a reference to the
        // activity, so clearing it stops the global default from keeping a destroyed activity
        // alive.
        SmartSwipeRefresh.setDefaultRefreshViewCreator(null);
        creator = null;

        super.onDestroy();
    }
}
