/*
 * Shows the user's ledgers (UserAccountsTable rows) with their entry counts and lets the user
 * select, add, edit, delete and sync them. loadAccounts fetches the list and counts on a worker
 * under SyncDataLock through LoadingActivityTask, then hands the result to the adapter in a second
 * runnable. Item taps and deletions change the shared currentAccounts field and call
 * switchUserAccounts to make that ledger the app's current one. EventBus events for list changes
 * and successful syncs close manage mode and reload the list while keeping the current selection.
 * The layout, adapter and EventBus registration are set up in onCreate only after verifyIntent
 * passes.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.SyncSuccessEvent;
import com.lanbenia.jizhang.events.UserAccountsListEvent;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.adapter.ManageUserAccountsAdapter;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.BaseRecyclerAdapter;
import com.lanbenia.jizhang.util.BaseRecyclerHolder;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.LoadingActivityTask;
import com.lanbenia.jizhang.util.MyCallBack;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageUserAccountsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mAccountsRecy;
    private ManageUserAccountsAdapter accountsAdapter;
    /**
     * Entry counts matched to userAccountsData by index. Each load that passes freshAccountsCount
     * recomputes them; a load that doesn't reuses the previous list.
     */
    private ArrayList<Long> countList;
    /**
     * Written by the background runnable in loadAccounts and read by its completion runnable; the
     * adapter click handlers read their data from the adapter instead.
     */
    List<UserAccountsTable> userAccountsData;
    private TextView btnManage;
    /**
     * The ledger this screen treats as selected. It is set by loadAccounts, by item taps and by
     * the delete flow, and read on worker threads by loadAccounts and switchUserAccounts.
     */
    private UserAccountsTable currentAccounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the check fails, nothing below runs: no layout, no adapter, no EventBus
        // registration.
        if (!verifyIntent()) {
            return;
        }

        setContentView(R.layout.activity_choose_accounts);
        showInterAd("ad_interstitial_home2manage_user_account");

        initCustomActionBar("选择账本", new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                logEvent("UM_EVENT_MUA_BACK");
                finish();
            }
        });

        initView();
        // The first load takes the selection from MyApp.getCurrUserAccounts() and recounts entries
        // for every ledger.
        loadAccounts(null, true, true);
        // Registration comes after initView, so the event handlers find accountsAdapter and
        // btnManage already assigned.
        EventBus.getDefault().register(this);
        getAd().loadBanner("ad_banner_choose_useraccounts", findViewById(R.id.ads_container));
    }

    /**
     * updateCurrentFlag chooses the starting selection: true takes the app-wide current ledger,
     * false keeps tempCurrentAccount. The refresh can then replace it with its own first value.
     */
    private void loadAccounts(final UserAccountsTable tempCurrentAccount, final boolean freshAccountsCount, final boolean updateCurrentFlag) {
        currentAccounts = updateCurrentFlag ? MyApp.getCurrUserAccounts() : tempCurrentAccount;
        LoadingActivityTask.start(this, new Runnable() {
            @Override
            public void run() {
                Pair<UserAccountsTable, List<UserAccountsTable>> refreshed = MyAppUtils.refreshSyncedUserAccounts(currentAccounts);
                // A null first value leaves the chosen selection in place.
                if (refreshed.first != null) {
                    currentAccounts = refreshed.first;
                }

                // With no list returned, the background step stops, leaving userAccountsData and
                // countList from the previous load.
                if (refreshed.second == null) {
                    return;
                }
                userAccountsData = refreshed.second;
                if(freshAccountsCount) {
                    countList =  AccountsTable.attachAccountsCount2Data(MyAppUtils.getLoginUserId(),userAccountsData);
                }

                // Counts are applied by position. For ledgers [A, B, C] with counts [5, 0, 12], A
                // gets 5, B 0 and C 12. If countList is longer than the data, the extra indexes
                // throw and are skipped. If it is shorter, the remaining ledgers keep whatever
                // count they already held.
                if (countList != null) {
                    for (int i = 0; i < countList.size(); i++) {
                        try {
                            UserAccountsTable accountsTable = userAccountsData.get(i);
                            if (accountsTable != null) {
                                accountsTable.setAccounts_count(countList.get(i));
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                }

            }
        }, new Runnable() {
            @Override
            public void run() {
                // Marks the selected row by the UUID of currentAccounts, so this step relies on
                // currentAccounts being non-null here.
                accountsAdapter.setNewDataWithCurrentAccounts(userAccountsData, currentAccounts.getUUID());
            }
        }, SyncDataLock.class);
    }

    private void initView() {
        btnManage = findViewById(R.id.tv_manage);
        btnManage.setOnClickListener(this);
        mAccountsRecy = findViewById(R.id.recy_accounts);
        findViewById(R.id.btn_sync).setOnClickListener(this);

        accountsAdapter = new ManageUserAccountsAdapter(this);
        // The footer row is the add-ledger entry. Its tap goes through requestVipPermission before
        // doAddUserAccount runs.
        View footView = LayoutInflater.from(this).inflate(R.layout.list_item_choose_accounts_footer, null, false);
        footView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                requestVipPermission("ad_reward_add_user_account",new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                    @Override
                    public void onPermissionGranted() {
                        doAddUserAccount();
                    }
                });
            }
        });
        accountsAdapter.setFootView(footView);
        accountsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseRecyclerHolder holder, int position) {
                // Drops rapid repeat taps so one selection doesn't start several switch tasks.
                if (Utils.isFastClick()) {
                    return;
                }
                logEvent("UM_EVENT_CHANGE_UA");
                // The field is set before switching because switchUserAccounts reads
                // currentAccounts on its worker rather than taking a parameter.
                currentAccounts = accountsAdapter.getData(position);
                switchUserAccounts();
            }
        });
        accountsAdapter.setOnItemChildClickListener(R.id.iv_right, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(RecyclerView parent, BaseRecyclerHolder holder, int position, int viewType) {
                if (Utils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(ManageUserAccountsActivity.this, EditUserAccountsActivity.class);
                // Type 2 opens the editor on an existing ledger, which is passed as JSON along
                // with whether it is the selected one.
                intent.putExtra("EDIT_USER_ACCOUNTS_ACTIVITY_TYPE", 2);
                UserAccountsTable itemData = accountsAdapter.getData(position);
                intent.putExtra("USER_ACCOUNTS", GsonUtil.getGson().toJson(itemData));
                intent.putExtra("IS_CURRENT_SELECTED", accountsAdapter.isSelected(itemData));

                // All ledger names are joined with a trailing comma, e.g. "Home,Trip,". The extra
                // is omitted when the list is empty.
                if (!accountsAdapter.getData().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (UserAccountsTable userAccounts : accountsAdapter.getData()) {
                        sb.append(userAccounts.getName());
                        sb.append(',');
                    }
                    intent.putExtra("EDIT_USER_ACCOUNTS_ACTIVITY_NAMES", sb.toString());
                }

                startActivityByRightTransferAnim(intent);
            }
        });

        accountsAdapter.setOnItemChildClickListener(R.id.iv_delete, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(RecyclerView parent, BaseRecyclerHolder holder, int position, int viewType) {
                if (Utils.isFastClick()) {
                    return;
                }
                showDeleteTip(accountsAdapter.getData(position));
            }
        });

        mAccountsRecy.setAdapter(accountsAdapter);
        mAccountsRecy.setLayoutManager(new LinearLayoutManager(this));
    }

    private void doAddUserAccount() {
        List<UserAccountsTable> data = accountsAdapter.getData();
        // Once at least one ledger exists, a user who isn't logged in is sent to login in manual
        // mode instead of the editor. With zero ledgers, the editor opens directly.
        if (data.size() >= 1 && !SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN")) {
            Intent intent = new Intent(ManageUserAccountsActivity.this, LoginActivity.class);
            intent.putExtra("KEY_IS_MANUAL", 1);
            startActivityByAlphaAnim(intent);
            return;
        }
        Intent intent = new Intent(ManageUserAccountsActivity.this, EditUserAccountsActivity.class);
        // Type 1 opens the editor to create a ledger, using the same comma-joined names extra as
        // the edit path.
        intent.putExtra("EDIT_USER_ACCOUNTS_ACTIVITY_TYPE", 1);

        if (!data.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (UserAccountsTable userAccounts : accountsAdapter.getData()) {
                sb.append(userAccounts.getName());
                sb.append(',');
            }
            intent.putExtra("EDIT_USER_ACCOUNTS_ACTIVITY_NAMES", sb.toString());
        }

        startActivityByRightTransferAnim(intent);
    }

    /**
     * Applies currentAccounts app-wide on a worker under SyncDataLock, so it can't overlap a load
     * or sync that holds the same lock. A null selection does nothing and shows no toast.
     */
    private void switchUserAccounts() {
        LoadingActivityTask.start(this, new Runnable() {
            @Override
            public void run() {
                if (currentAccounts == null) {
                    return;
                }

                MyAppUtils.switchUserAccounts(currentAccounts);
                ToastUtils.showShort(getString(R.string.switch_user_accounts, currentAccounts.getName()));
            }
        }, SyncDataLock.class);
    }

    private void showDeleteTip(final UserAccountsTable data) {
        if (data == null) {
            return;
        }

        // Deleting the last remaining ledger is refused before any dialog is shown.
        if (accountsAdapter != null && accountsAdapter.getData().size() == 1) {
            ToastUtils.showShort("剩余一个账本，不可删除");
            return;
        }

        new AlertDialog.Builder(this).setMessage(getString(R.string.tip2delete_user_accounts, data.getName()))
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("UM_EVENT_DEL_UA");
                        NonBlockTask task = new NonBlockTask(new Runnable() {
                            @Override
                            public void run() {
                                // The row is deleted off the main thread under SyncDataLock; the
                                // adapter is updated only in the runnable that follows.
                                data.delete();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if (accountsAdapter != null) {
                                    // Selection is checked before removal, since afterwards the
                                    // adapter no longer holds this row.
                                    boolean isSelected = accountsAdapter.isSelected(data);
                                    accountsAdapter.remove(data);
                                    if (isSelected) {//删除了当前选中的账本,默认选择第一个
                                        if (accountsAdapter.getData() == null || accountsAdapter.getData().isEmpty()) {
                                            currentAccounts = null;
                                            return;
                                        }
                                        // Example: deleting the selected ledger B from [A, B, C]
                                        // leaves [A, C], so A becomes selected, is highlighted and
                                        // is switched to.
                                        UserAccountsTable firstData = accountsAdapter.getData(0);
                                        if (firstData != null) {
                                            currentAccounts = firstData;
                                            accountsAdapter.setSelected(firstData.getUUID());
                                            switchUserAccounts();
                                        }
                                    }
                                }
                                // Logged whether or not the adapter was present.
                                LogUtils.d("删除账本:" + data.getName() + data.getUUID());
                            }
                        }, SyncDataLock.class);
                        task.start();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manage:
                if (accountsAdapter != null) {
                    // switchManageState returns the new state, and the button label follows it:
                    // "完成" while managing, "管理" otherwise.
                    boolean manageState = accountsAdapter.switchManageState();
                    btnManage.setText(manageState ? "完成" : "管理");
                }
                break;
            case R.id.btn_sync:
                // Fast repeat taps are ignored before the event is logged and the permission
                // request is made.
                if (Utils.isFastClick()) return;
                logEvent("UM_EVENT_SYNC");
                requestVipPermission("ad_reward_sync_data",new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                    @Override
                    public void onPermissionGranted() {
                        syncData();
                    }
                });
                break;
        }
    }

    private void syncData() {
        // Syncing requires login. Otherwise the login screen opens in manual mode and no sync
        // starts.
        if (!SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("KEY_IS_MANUAL", 1);
            startActivityByAlphaAnim(intent);
            return;
        }

        LoadingActivityTask.start(ManageUserAccountsActivity.this, new NonBlockTask.CanCancelUiRunnable() {

            @Override
            public void run() {
                // On failure the callback calls cancelUiRunnable on this runnable; that is the
                // only failure handling here before the completion toast.
                MyAppUtils.syncData(true, new MyCallBack() {
                    @Override
                    public void onFail(String err) {
                        cancelUiRunnable();
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort("数据同步完成");
            }
        }, SyncDataLock.class, getString(R.string.tip2loading_sync));
    }

    /**
     * MAIN_ORDERED delivers on the main thread in posting order. That makes it safe to touch the
     * adapter and button and to start loadAccounts from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onReceive(UserAccountsListEvent event) {
        if (accountsAdapter != null) {
            accountsAdapter.closeManageState();
            btnManage.setText("管理");
        }
        // Entries are recounted for every type: counts kept from before a delete would land on the
        // wrong ledgers by position. The current selection is kept.
        loadAccounts(currentAccounts, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onReceive(SyncSuccessEvent event) {

        // Syncs that left the ledger list unchanged skip the reload.
        if (!event.userAccountsChanged) {
            return;
        }

        if (accountsAdapter != null) {
            accountsAdapter.closeManageState();
            btnManage.setText("管理");
        }

        // Passing currentAccounts with updateCurrentFlag false keeps this screen's selection
        // instead of re-reading the app-wide one.
        loadAccounts(currentAccounts, true, false);
    }

    @Override
    public void onBackPressed() {
        // Logs the same event as the action-bar back button, so both ways out are counted alike.
        logEvent("UM_EVENT_MUA_BACK");
        super.onBackPressed();
    }
}
