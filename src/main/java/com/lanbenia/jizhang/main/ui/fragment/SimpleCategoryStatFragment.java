/*
 * Shows one month's totals per main category for one accounts type of the current book.
 * onCreateView sets up the list, shows the CachePref JSON cache if it belongs to the current book,
 * then starts SimpleCategoryStatThread. Both paths end in showData, which fills the adapter and
 * toggles the empty view. showData also sends MainActivity the total, plus the month for fresh
 * data. The fragment is registered on EventBus from onCreate to onDestroy, and an account,
 * category, book or sync event reloads it.
 */
package com.lanbenia.jizhang.main.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeAccountsTableEvent;
import com.lanbenia.jizhang.events.ChangeCategoryTableEvent;
import com.lanbenia.jizhang.events.ChangeUserAccountsEvent;
import com.lanbenia.jizhang.events.SyncSuccessEvent;
import com.lanbenia.jizhang.main.data.model.SimpleCategoryStat;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.SimpleCategoryStatThread;
import com.lanbenia.jizhang.main.ui.activity.AccountsFlowActivity;
import com.lanbenia.jizhang.main.ui.activity.MainActivity;
import com.lanbenia.jizhang.pref.CachePref;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.Utils;
import com.lanbenia.jizhang.util.abslistview.CommonAdapter;
import com.lanbenia.jizhang.util.abslistview.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A home page: the month's expense (type 0) or income (type 1) per main category. Shows the cached result first,
 * then the fresh one, and feeds the home header its total and month.
 */
public class SimpleCategoryStatFragment extends Fragment {

    private static final String ACCOUNTS_TYPE = "ACCOUNTS_TYPE";

    private int mAccountsType;
    /**
     * Created with no data; showData clears its list and fills it again.
     */
    private CommonAdapter<SimpleCategoryStat> mAdapter;
    private View mEmptyView;

    public static SimpleCategoryStatFragment newInstance(int accountsType) {
        SimpleCategoryStatFragment fragment = new SimpleCategoryStatFragment();
        Bundle args = new Bundle();
        args.putInt(ACCOUNTS_TYPE, accountsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountsType = getArguments().getInt(ACCOUNTS_TYPE);
        // Registered here, not in onCreateView, so events that arrive while the view is gone still
        // start a load; showData then drops the result.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_category_stat, container, false);
        ListView listView = view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty);
        // Progress is this category's share of the total as a whole percent, cut down: 30 of 120
        // gives 25. A zero total gives 0 instead of dividing, and a null main category shows under
        // the unknown name.
        mAdapter = new CommonAdapter<SimpleCategoryStat>(getContext(), null, R.layout.list_item_simple_category_stat) {
            @Override
            public void convert(ViewHolder holder, SimpleCategoryStat item) {
                ((ImageView) holder.getView(R.id.icon)).setImageResource(item.icon);
                ((TextView) holder.getView(R.id.name)).setText(item.mainCategory == null ? MainCategoryTable.UNKNOWN_NAME : item.mainCategory.getDisplayName());
                ((TextView) holder.getView(R.id.price)).setText("￥" + Utils.doubleToString(item.price));
                ((ProgressBar) holder.getView(R.id.progress)).setProgress(item.total_price == 0 ? 0 : (int) (item.price * 100 / item.total_price));
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap too close to the last one is dropped.
                if (Utils.isFastClick()) return;
                SimpleCategoryStat stat = mAdapter.getData().get(position);
                Intent intent = new Intent(getActivity(), AccountsFlowActivity.class);
                // The tapped category is passed to AccountsFlowActivity as Gson JSON under
                // EXTRA_DATA.
                intent.putExtra(AccountsFlowActivity.EXTRA_DATA, GsonUtil.getGson().toJson(stat.mainCategory));
                startActivity(intent);
            }
        });
        // The cache goes in first so the list fills at once; the fresh load replaces it later.
        showCache();
        loadData();
        return view;
    }

    private void showCache() {
        // Type 0 reads the expense key and any other type the income key; both are parsed with the
        // same cache model.
        String json = CachePref.get(mAccountsType == 0 ? "simple_out_category_stat" : "simple_in_category_stat");
        if (TextUtils.isEmpty(json)) return;
        CachePref.CacheModelSimpleOutCategoryStat cache = GsonUtil.getGson().fromJson(json, CachePref.CacheModelSimpleOutCategoryStat.class);
        UserAccountsTable userAccounts = MyApp.getCurrUserAccounts();
        // A cache saved for another book, or no current book, is ignored. The null calendar leaves
        // the month header as it is.
        if (userAccounts != null && userAccounts.getId().equals(cache.userAccountsId)) {
            showData(cache.totalPrice, cache.categoryList, null);
        }
    }

    private void loadData() {
        new SimpleCategoryStatThread(getContext(), new SimpleCategoryStatThread.CallBack() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(final double totalPrice, final List<SimpleCategoryStat> categoryList, final Calendar accountsCalendar) {
                // The result may come back after the fragment has left its activity; nothing is
                // shown then.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showData(totalPrice, categoryList, accountsCalendar);
                    }
                });
            }
        }, MyApp.getCurrUserAccounts(), mAccountsType).start();
    }

    private void showData(double totalPrice, List<SimpleCategoryStat> categoryList, Calendar accountsCalendar) {
        // Drops results from loads that finish before the view exists or after detach, including
        // loads started by events.
        if (mAdapter == null || !isAdded()) return;
        mAdapter.getData().clear();
        // A null list shows as empty rather than failing.
        mAdapter.getData().addAll(categoryList == null ? new ArrayList<SimpleCategoryStat>() : categoryList);
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        // The header is updated only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.updatePriceUI(mAccountsType, totalPrice);
            if (accountsCalendar != null) {
                activity.updateMonthUI(accountsCalendar);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each of the four events reloads on the main thread; loads are not merged, so each event
     * starts its own thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeAccountsTable(ChangeAccountsTableEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeCategoryTable(ChangeCategoryTableEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeUserAccounts(ChangeUserAccountsEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncSuccess(SyncSuccessEvent event) {
        loadData();
    }
}
