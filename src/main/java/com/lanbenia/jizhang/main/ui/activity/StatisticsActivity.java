/*
 * onCreate shows an interstitial ad and starts at the current month in Config.TIME_ZONE. It then
 * wires the views, loads once and registers for ChangeAccountsTableEvent, which reloads. Every
 * change of tab, month or data goes through loadData. loadData recolours the tabs, shows the month
 * and runs CategoryStatThread for the current book over that month's start and end. Its callback
 * rebuilds the adapter's flat row list on the UI thread. The click handler turns a row into
 * CategoryFlowActivity extras, reading the same mAccountsType and mCurrMonth state that loadData
 * uses.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeAccountsTableEvent;
import com.lanbenia.jizhang.main.data.model.CategoryStat;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.thread.CategoryStatThread;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.DateUtils;
import com.lanbenia.jizhang.util.TimeUtils;
import com.lanbenia.jizhang.util.Utils;
import com.lanbenia.jizhang.util.abslistview.CommonAdapter;
import com.lanbenia.jizhang.util.abslistview.ViewHolder;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 统计：one month's expense or income per main category, each followed by its sub categories, with the
 * month's total and each row's share. A row opens that main or sub category's entries of the month.
 */
public class StatisticsActivity extends BaseActivity {

    /**
     * The two tabs are also the type switch; loadData colours the active one.
     */
    private TextView mOutTab;
    private TextView mInTab;
    private TextView mMonthTv;
    /**
     * Shows the month's total for the chosen type, labelled by mAccountsType.
     */
    private TextView mTotalTv;
    /**
     * Holds one flat list in which each main category row is followed by its sub category rows;
     * loadData refills it in place through getData.
     */
    private CommonAdapter<CategoryStat> mAdapter;

    /**
     * 0 支出, 1 收入
     */
    private int mAccountsType = 0;
    /**
     * Any instant inside the shown month; only its year and month matter, since the title uses
     * those and the queries use TimeUtils month bounds.
     */
    private Calendar mCurrMonth;

    /**
     * Any change to the entries reloads the shown month and type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeAccountsTableEvent event) {
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!verifyIntent()) return;

        setContentView(R.layout.activity_statistics);
        showInterAd("ad_interstitial_home2statistic");
        initCustomActionBar("统计");

        // Starts on the present moment in the app's time zone, so the current month is shown
        // first.
        mCurrMonth = Calendar.getInstance(Config.TIME_ZONE);
        initView();
        loadData();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mOutTab = findViewById(R.id.tab_out);
        mInTab = findViewById(R.id.tab_in);
        mMonthTv = findViewById(R.id.month_tv);
        mTotalTv = findViewById(R.id.total_tv);
        MyOnClickListener tabListener = new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Any click that is not on the out tab selects income.
                mAccountsType = v == mOutTab ? 0 : 1;
                loadData();
            }
        };
        mOutTab.setOnClickListener(tabListener);
        mInTab.setOnClickListener(tabListener);
        findViewById(R.id.pre_month).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Steps one month back through DateUtils; whatever day the result falls on, only
                // its month and year are used afterwards.
                mCurrMonth.setTime(DateUtils.addMonths(mCurrMonth.getTimeInMillis(), -1));
                loadData();
            }
        });
        findViewById(R.id.next_month).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Steps one month forward in the same way; no upper bound is applied, so future
                // months can be shown.
                mCurrMonth.setTime(DateUtils.addMonths(mCurrMonth.getTimeInMillis(), 1));
                loadData();
            }
        });

        ListView listView = findViewById(R.id.list_view);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_no_data, null, false);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        // A main category row (LAYOUT_TITLE) shows its share of the month, a sub category row its share of
        // the main category.
        mAdapter = new CommonAdapter<CategoryStat>(this, null, new CommonAdapter.CommonSupport<CategoryStat>() {
            @Override
            public int getLayoutId(int position, CategoryStat item) {
                // Each LAYOUT_MODE gets its own layout, title or item.
                return item.LAYOUT_MODE == CategoryStat.LAYOUT_TITLE
                        ? R.layout.list_item_category_stat_title : R.layout.list_item_category_stat_item;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, CategoryStat item) {
                // The view type is the mode itself, so with getViewTypeCount 2 every LAYOUT_MODE
                // value must be 0 or 1, as ListView requires.
                return item.LAYOUT_MODE;
            }
        }) {
            // Both layouts need the same five view ids, since convert sets all of them whatever
            // the mode; getProgress feeds both the text and the bar, e.g. 37 shows "37%".
            @Override
            public void convert(ViewHolder holder, CategoryStat item) {
                ((ImageView) holder.getView(R.id.icon)).setImageResource(item.icon);
                ((TextView) holder.getView(R.id.name)).setText(item.getDisplayName());
                ((TextView) holder.getView(R.id.percent)).setText(item.getProgress() + "%");
                ((TextView) holder.getView(R.id.price)).setText(Utils.doubleToString(item.price));
                ((ProgressBar) holder.getView(R.id.progress)).setProgress(item.getProgress());
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fast repeat taps are dropped so one tap opens one page.
                if (Utils.isFastClick()) {
                    return;
                }
                CategoryStat item = mAdapter.getItem(position);
                Intent intent = new Intent(StatisticsActivity.this, CategoryFlowActivity.class);
                // A main category row filters by its main category alone; a sub category row also
                // passes its sub category's name.
                if (item.LAYOUT_MODE == CategoryStat.LAYOUT_TITLE) {
                    intent.putExtra(CategoryFlowActivity.EXTRA_CATEGORY_TYPE, CategoryFlowActivity.MODE_CATEGORY_TYPE_MAIN);
                } else {
                    intent.putExtra(CategoryFlowActivity.EXTRA_CATEGORY_TYPE, CategoryFlowActivity.MODE_CATEGORY_TYPE_SUB);
                    intent.putExtra(CategoryFlowActivity.EXTRA_SUB_CATEGORY_NAME, item.subCategory.getName());
                }
                // "" stands for entries without a category.
                intent.putExtra(CategoryFlowActivity.EXTRA_MAIN_CATEGORY_NAME, item.mainCategory.getName());
                // The flow page gets the type and month bounds that loadData used for the list.
                intent.putExtra(CategoryFlowActivity.EXTRA_ACCOUNTS_TYPE, mAccountsType);
                intent.putExtra(CategoryFlowActivity.EXTRA_START_TS, TimeUtils.getMonthStart(mCurrMonth.getTimeInMillis()));
                intent.putExtra(CategoryFlowActivity.EXTRA_END_TS, TimeUtils.getMonthEndTime(mCurrMonth.getTimeInMillis()));
                startActivityByRightTransferAnim(intent, true);
            }
        });
    }

    /**
     * Totals the shown month of the chosen type, then lists each main category followed by its sub categories.
     */
    private void loadData() {
        // The active tab takes its flow colour and the other turns grey.
        mOutTab.setTextColor(getResources().getColor(mAccountsType == 0 ? R.color.flow_out : R.color.flow_text_grey));
        mInTab.setTextColor(getResources().getColor(mAccountsType == 1 ? R.color.flow_in : R.color.flow_text_grey));
        // Calendar.MONTH counts from 0, hence + 1; March is 2 and shows as 03.
        mMonthTv.setText(String.format("%d年%02d月", mCurrMonth.get(Calendar.YEAR), mCurrMonth.get(Calendar.MONTH) + 1));
        // The thread is given the current book, the chosen type and the shown month's first and
        // last moments.
        new CategoryStatThread(this, new CategoryStatThread.CallBack() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(final double sumPrice, final LinkedHashMap<CategoryStat, List<CategoryStat>> data,
                                   List<AccountsTable> accounts, Calendar nearestData) {
                // onTaskDone hands its work to runOnUiThread, so the views are only touched on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after the page began closing is dropped.
                        if (isFinishing()) return;

                        mTotalTv.setText((mAccountsType == 0 ? "总支出：" : "总收入：") + Utils.doubleToString(sumPrice));
                        List<CategoryStat> rows = mAdapter.getData();
                        // Rows are cleared and rebuilt in the map's order, e.g. 餐饮, 午餐, 晚餐, 交通,
                        // 地铁, with each main category directly ahead of its sub categories.
                        rows.clear();
                        for (Map.Entry<CategoryStat, List<CategoryStat>> entry : data.entrySet()) {
                            rows.add(entry.getKey());
                            rows.addAll(entry.getValue());
                        }
                        // Redraws the list, which also shows or hides the empty view by the new
                        // row count.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, MyApp.getCurrUserAccounts(), mAccountsType,
                TimeUtils.getMonthStart(mCurrMonth.getTimeInMillis()),
                TimeUtils.getMonthEndTime(mCurrMonth.getTimeInMillis())).start();
    }
}
