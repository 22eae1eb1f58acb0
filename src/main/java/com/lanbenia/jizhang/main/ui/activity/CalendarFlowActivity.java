/*
 * Shows one month of the current book as a day grid and the picked day's entries as a list.
 * mSelectDay holds the picked day. loadMonth queries that month on a worker thread, groups the
 * entries by day into mDayAccounts, rebuilds the grid cells and calls refreshDay, which lists the
 * picked day's entries and redraws both views. The month buttons and ChangeAccountsTableEvent move
 * mSelectDay and reload, while tapping a cell only changes the day within the loaded month.
 * mSelectDay must be set and the views built before the first load completes.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeAccountsTableEvent;
import com.lanbenia.jizhang.main.data.model.CalendarFlow;
import com.lanbenia.jizhang.main.data.model.WarpCategoryIcon;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.thread.QueryAccountsFlowThread;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.DateUtils;
import com.lanbenia.jizhang.util.TimeUtils;
import com.lanbenia.jizhang.util.Utils;
import com.lanbenia.jizhang.util.abslistview.CommonAdapter;
import com.lanbenia.jizhang.util.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A month calendar of the current book's entries. Picking a day lists that day's entries; a row opens the
 * entry for editing and the record button writes a new entry on the picked day.
 */
public class CalendarFlowActivity extends BaseActivity {

    /**
     * Shows the grid's year and month; it is set when a load starts.
     */
    private TextView mMonthTv;
    /**
     * Shows the picked day's date and week day, with its expense and income totals.
     */
    private TextView mDayTv;
    /**
     * One cell per day of the shown month, after blank (null) cells up to its first week day.
     */
    private CommonAdapter<Integer> mDayAdapter;
    /**
     * Lists the picked day's entries, each wrapped with the current icon map.
     */
    private CommonAdapter<CalendarFlow> mFlowAdapter;

    /**
     * 当前选择的日期，所在月份即显示的月份
     */
    private Calendar mSelectDay;
    /**
     * The shown month's entries by day of month.
     */
    private final SparseArray<List<AccountsTable>> mDayAccounts = new SparseArray<>();
    /**
     * The icon map returned with the last month load; it is null until the first load finishes,
     * and refreshDay hands it to each CalendarFlow.
     */
    private WarpCategoryIcon mWarpCategoryIcon;

    /**
     * An added or edited entry moves the calendar to its day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeAccountsTableEvent event) {
        // An event without a time keeps the picked day, but the month is still reloaded because
        // its entries may have changed.
        if (event.getAccountsTs() != null) {
            mSelectDay.setTimeInMillis(event.getAccountsTs());
        }
        loadMonth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed intent check returns before the layout, the views and the event registration
        // are set up.
        if (!verifyIntent()) return;

        setContentView(R.layout.activity_calendar_flow);

        // Starts at the current moment in Config.TIME_ZONE; initView's listeners and loadMonth
        // both read it, so it is set first.
        mSelectDay = Calendar.getInstance(Config.TIME_ZONE);
        initView();
        loadMonth();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        findViewById(R.id.action_bar_left).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pre_month).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Steps the picked time one month back through DateUtils.addMonths, then reloads
                // that month.
                mSelectDay.setTime(DateUtils.addMonths(mSelectDay.getTimeInMillis(), -1));
                loadMonth();
            }
        });
        findViewById(R.id.next_month).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                mSelectDay.setTime(DateUtils.addMonths(mSelectDay.getTimeInMillis(), 1));
                loadMonth();
            }
        });
        // A new entry is written on the picked day.
        findViewById(R.id.write_btn).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(CalendarFlowActivity.this, WriteAccountsActivity.class);
                intent.putExtra(WriteAccountsActivity.EXTRA_DEFAULT_WRITE_TS, mSelectDay.getTimeInMillis());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        mMonthTv = findViewById(R.id.month_tv);
        mDayTv = findViewById(R.id.day_tv);

        GridView gridView = findViewById(R.id.calendar_grid);
        mDayAdapter = new CommonAdapter<Integer>(this, null, R.layout.list_item_calendar_day) {
            @Override
            public void convert(ViewHolder holder, Integer day) {
                ((TextView) holder.getView(R.id.day)).setText(day == null ? "" : String.valueOf(day));
                // A day with entries shows its spending, or its income when it has no spending.
                TextView priceTv = (TextView) holder.getView(R.id.day_price);
                // Blank cells and days without entries give a null list, which sum counts as 0, so
                // the text stays empty.
                List<AccountsTable> list = day == null ? null : mDayAccounts.get(day);
                double out = sum(list, 0);
                double in = sum(list, 1);
                // Example: a day with 30 spent and 100 earned shows -30; a day with only 100
                // earned shows +100.
                priceTv.setText(out > 0 ? "-" + Utils.doubleToString(out) : in > 0 ? "+" + Utils.doubleToString(in) : "");
                // The colour is the spending colour whenever there is spending and the income
                // colour otherwise, even when the text is empty.
                priceTv.setTextColor(getResources().getColor(out > 0 ? R.color.flow_out : R.color.flow_in));
                // day is checked for null before it is unboxed and compared with the picked day's
                // number; the picked cell gets the selected background and every other cell gets
                // none.
                holder.getConvertView().setBackgroundResource(day != null && day == mSelectDay.get(Calendar.DAY_OF_MONTH)
                        ? R.drawable.calendar_day_selected : 0);
            }
        };
        gridView.setAdapter(mDayAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Integer day = mDayAdapter.getItem(position);
                // Blank cells before the first day cannot be picked.
                if (day == null) return;
                // Only the day changes within the loaded month, so the grouped entries are reused
                // without a new query.
                mSelectDay.set(Calendar.DAY_OF_MONTH, day);
                refreshDay();
            }
        });

        ListView listView = findViewById(R.id.list_view);
        // The empty view is added to the list's parent so that it is in the view tree, which the
        // list needs in order to show it when there are no entries.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_no_data, null, false);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        mFlowAdapter = new CommonAdapter<CalendarFlow>(this, null, R.layout.list_item_accounts_flow_item) {
            @Override
            public void convert(ViewHolder holder, CalendarFlow item) {
                ((ImageView) holder.getView(R.id.category_icon)).setImageResource(item.getIconRes(mContext));
                String subCategory = item.accountsTable.getSubCategory();
                ((TextView) holder.getView(R.id.category_name)).setText(TextUtils.isEmpty(subCategory) ? "未分类" : subCategory);
                TextView remark = (TextView) holder.getView(R.id.remark);
                remark.setText(item.accountsTable.getRemark());
                // The remark line is hidden, not just emptied, when the entry has no remark.
                remark.setVisibility(TextUtils.isEmpty(item.accountsTable.getRemark()) ? View.GONE : View.VISIBLE);
                ((TextView) holder.getView(R.id.price)).setText(item.getPriceDisplay());
            }
        };
        listView.setAdapter(mFlowAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap in quick succession is dropped, so the editor opens only once.
                if (Utils.isFastClick()) {
                    return;
                }
                AccountsTable accountsTable = mFlowAdapter.getItem(position).accountsTable;
                Intent intent = new Intent(CalendarFlowActivity.this, WriteAccountsActivity.class);
                // getAccountsType() is unboxed here, so the entry must carry a type.
                intent.putExtra(WriteAccountsActivity.EXTRA_ACCOUNTS_TYPE, accountsTable.getAccountsType().intValue());
                intent.putExtra(WriteAccountsActivity.EXTRA_MODE, WriteAccountsActivity.MODE_UPDATE);
                // The entry goes to the editor as Gson JSON, with MODE_UPDATE as the mode.
                intent.putExtra(WriteAccountsActivity.EXTRA_ACCOUNTS_DETAIL, new Gson().toJson(accountsTable));
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Adds the prices of the entries of one type, 0 for expense and 1 for income, and treats a
     * null list as empty. Example: with entries of type 0 at 12.5 and 7.5 and one of type 1 at
     * 100, sum(list, 0) is 20.
     */
    private static double sum(List<AccountsTable> list, int accountsType) {
        double sum = 0;
        if (list != null) {
            for (AccountsTable accountsTable : list) {
                // Both the type and the price are unboxed, so each entry needs both set.
                if (accountsTable.getAccountsType() == accountsType) {
                    sum += accountsTable.getPrice();
                }
            }
        }
        return sum;
    }

    /**
     * Loads the picked day's month, then lays out its days and lists the picked day.
     */
    private void loadMonth() {
        // The time is captured now, so the callback builds the grid for the month that was asked
        // for, whatever mSelectDay holds when the answer arrives.
        final long ts = mSelectDay.getTimeInMillis();
        mMonthTv.setText(String.format("%d年%02d月", mSelectDay.get(Calendar.YEAR), mSelectDay.get(Calendar.MONTH) + 1));
        // Queries the current book's entries from the start of the month to its end; the callback
        // posts its work to the UI thread, where views may be touched.
        new QueryAccountsFlowThread(this, new QueryAccountsFlowThread.CallBack() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(final List<AccountsTable> accountsList, final WarpCategoryIcon categoryIcon) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finishing activity skips the update, so no views are touched while it
                        // closes.
                        if (isFinishing()) return;

                        mWarpCategoryIcon = categoryIcon;
                        Calendar calendar = Calendar.getInstance(Config.TIME_ZONE);
                        // Regrouping starts empty so that no entries of the previous month remain;
                        // days are read in Config.TIME_ZONE, the same zone the grid uses.
                        mDayAccounts.clear();
                        for (AccountsTable accountsTable : accountsList) {
                            calendar.setTimeInMillis(accountsTable.getAccountsTs());
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            if (mDayAccounts.get(day) == null) {
                                mDayAccounts.put(day, new ArrayList<AccountsTable>());
                            }
                            mDayAccounts.get(day).add(accountsTable);
                        }

                        calendar.setTimeInMillis(TimeUtils.getMonthStart(ts));
                        List<Integer> days = mDayAdapter.getData();
                        days.clear();
                        // Calendar.SUNDAY is 1, so a month that starts on a Wednesday (DAY_OF_WEEK
                        // 4) gets three blank cells, and the cells run from Sunday.
                        for (int i = Calendar.SUNDAY; i < calendar.get(Calendar.DAY_OF_WEEK); i++) {
                            days.add(null);
                        }
                        // Adds one cell per day, for example 1 to 30 in a 30-day month.
                        for (int day = 1; day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                            days.add(day);
                        }
                        refreshDay();
                    }
                });
            }
        }, MyApp.getCurrUserAccounts(), TimeUtils.getMonthStart(ts), TimeUtils.getMonthEndTime(ts)).start();
    }

    /**
     * Lists the picked day's entries under its date and totals.
     */
    private void refreshDay() {
        // A day with no entries gives null, so the list is emptied, the empty view shows and both
        // totals read 0.
        List<AccountsTable> list = mDayAccounts.get(mSelectDay.get(Calendar.DAY_OF_MONTH));
        List<CalendarFlow> flows = mFlowAdapter.getData();
        flows.clear();
        if (list != null) {
            for (AccountsTable accountsTable : list) {
                // Each wrapper is built with the icon map from the last load, which its row uses
                // to resolve its icon.
                CalendarFlow flow = new CalendarFlow(mWarpCategoryIcon);
                flow.accountsTable = accountsTable;
                flows.add(flow);
            }
        }
        // Month and day print with two digits, so month 3 and day 7 become 03 and 07, followed by
        // the week day and the day's expense and income totals.
        mDayTv.setText(String.format("%02d月%02d日 %s  支出：%s  收入：%s", mSelectDay.get(Calendar.MONTH) + 1,
                mSelectDay.get(Calendar.DAY_OF_MONTH), TimeUtils.getWeekDay(mSelectDay),
                Utils.doubleToString(sum(list, 0)), Utils.doubleToString(sum(list, 1))));
        mFlowAdapter.notifyDataSetChanged();
        // The grid is redrawn too, so the selected background moves to the picked day.
        mDayAdapter.notifyDataSetChanged();
    }
}
