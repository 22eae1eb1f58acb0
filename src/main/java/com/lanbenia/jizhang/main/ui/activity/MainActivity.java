/*
 * Runs the app's home screen: two swipeable pages of category statistics (spending and income), a
 * left drawer with the user's profile and a sync button, a banner that suggests logging in or
 * syncing, and the home ad slots. onCreate either sends a previously logged-in but now logged-out
 * user to LoginActivity, or calls preInit and registers for EventBus events. preInit builds the
 * views, then initData prepares the database and the current accounts on a background task before
 * filling the pager, the drawer and the tip banner on the UI thread. mFragmentEntries ties each
 * page index to its fragment and tab button, and the tabs, the pager listener and setCurrentPage
 * all use it. EventBus handlers and the public updatePriceUI and updateMonthUI methods let other
 * code refresh this screen after it is built.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.azhon.appupdate.manager.DownloadManager;
import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.consumer.DrawerConsumer;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeUserAccountsEvent;
import com.lanbenia.jizhang.events.HomeTipRecordAnimEvent;
import com.lanbenia.jizhang.events.LoginEvent;
import com.lanbenia.jizhang.events.UserInfoChangeEvent;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.fragment.SimpleCategoryStatFragment;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.DateUtils;
import com.lanbenia.jizhang.util.LoadingActivityTask;
import com.lanbenia.jizhang.util.MyCallBack;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.Utils;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;
import com.qixinginc.module.smartad.ShowPopupListener;
import com.qixinginc.module.smartad.SmartAd;
import com.qixinginc.module.smartapp.app.QXPageUtils;
import com.qixinginc.module.smartapp.app.QXRemoveAdsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every view registered with `this`: the accounts title, the
 * drawer head and person row, the sync icon, the tip banner's action and close buttons, and both
 * tab buttons.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String FROM_LOGIN = "FROM_LOGIN";
    private static final boolean DEBUG = false;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Page indices serve as positions in mFragmentEntries and the pager, and as tags on the tab
     * buttons; page 0 (out) is built with SimpleCategoryStatFragment.newInstance(0).
     */
    public static final int PAGE_INDEX_OUT = 0;
    public static final int PAGE_INDEX_IN = 1;
    private SmartSwipeWrapper wrap;
    private ScrollView mMenuView;
    private View mActionBarLeft;
    private DrawerConsumer mConsumer;
    private TextView mInMonthTv;
    private TextView mOutMonthTv;
    private TextView mInPriceTv;
    private TextView mOutPriceTv;
    private TextView mtvTip;
    private View ll_login_tip;
    private TextView mTvUserName;
    private TextView mTvRecentSyncDate;
    private ImageView mIvSync;
    private ViewPager mViewPager;
    private TextView mTvUserAccountsName;
    private TextView mTvTip2Record;
    private ImageView mIvHead;
    private long mNowTs = System.currentTimeMillis();
    private FragmentStatePagerAdapter mPageAdapter;
    private ArrayList<FragmentEntry> mFragmentEntries;
    /**
     * Starts at -1 so the first setCurrentPage call is never stopped by its "already on this page"
     * check.
     */
    private int mCurrentPageIndex = -1;
    private int mDefaultPage = PAGE_INDEX_OUT;
    /**
     * Set once the exit interstitial has been requested, so the next back press skips the ad;
     * onStart clears it after it reloads the popup.
     */
    private boolean showedExitAd;
    /**
     * Spinning animation on the drawer's sync icon; it is non-null only while a sync that asked
     * for the spinner is running.
     */
    private ObjectAnimator rotateAnim;
    /**
     * Bobbing animation on the "tap to record" hint; it is created lazily and set back to null
     * when the hint is dismissed or the activity is destroyed.
     */
    private ObjectAnimator tipRecordAnimator;

    /**
     * Keeps the tab buttons and the pager in step; both tab clicks and the pager's onPageSelected
     * call it, and the equality check turns a request for the page already shown into a no-op.
     */
    private void setCurrentPage(int pageIndex) {
        if (mCurrentPageIndex == pageIndex)
            return;
        for (int i = 0; i < mFragmentEntries.size(); ++i) {
            FragmentEntry entry = mFragmentEntries.get(i);
            if (i == pageIndex) {
                entry.tabButton.setSelected(true);
            } else {
                entry.tabButton.setSelected(false);
            }
        }
        // mCurrentPageIndex is updated only after the pager has moved, so during the move the
        // check above still compares against the old page.
        mViewPager.setCurrentItem(pageIndex);
        mCurrentPageIndex = pageIndex;
    }

    /**
     * The layout must be set first because initView and the banner container lookup both use
     * findViewById on it.
     */
    private void preInit() {
        setContentView(R.layout.activity_main);
        initView();
        initData();
        getAd().loadPopup("ad_interstitial_exit_app");
        getAd().loadBanner("ad_banner_home", findViewById(R.id.ads_container));
    }

    /**
     * The first runnable runs off the UI thread, with SyncDataLock.class as the same lock class
     * that syncData passes, so database setup and a data sync are tied to one lock; the second
     * runnable then touches views.
     */
    private void initData() {
        NonBlockTask.start(new NonBlockTask.CanCancelUiRunnable() {
            @Override
            public void run() {
                MyApp.initGreenDao();
                MyApp.getDbUpUtils().correct();
                // When account setup fails, the user is sent to the login screen and this activity
                // is finished; cancelUiRunnable is called first because the UI step reads the
                // current accounts.
                if (MyApp.preInitAccounts(MainActivity.this)) {
                    MyAppUtils.initCategory(MyApp.getCurrUserAccounts(), MainActivity.this);
                    MyAppUtils.dataHealthCheck(MyApp.getCurrUserAccounts(), MainActivity.this);
                } else {
                    cancelUiRunnable();
                    LogUtils.dTag("app", "preInitAccounts失败,跳转了登录页");
                    startActivityByAlphaAnim(new Intent(MainActivity.this, LoginActivity.class));
                    forceFinish(false);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // initVpData reads the current accounts prepared in the background step, and it
                // fills mFragmentEntries, which initView created.
                initVpData();
                initUserInfo();
                refreshTipView();
                updateApp();
            }
        }, SyncDataLock.class);
    }

    /**
     * The preference defaults to true, so the hint shows until a HomeTipRecordAnimEvent stores
     * false; after that it is skipped on every later launch.
     */
    private void refreshTipRecord() {
        if (!SmartPref.getSPUtils().getBoolean("KEY_HOME_TIP_RECORD_ANIM", true)) {
            return;
        }
        if (tipRecordAnimator == null) {
            // Moves the hint up 30 px and back over 1500 ms, with an overshoot, repeating until it
            // is cancelled.
            tipRecordAnimator = ObjectAnimator.ofFloat(mTvTip2Record, "translationY", 0f, -30f, 0f);
            tipRecordAnimator.setInterpolator(new OvershootInterpolator());
            tipRecordAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            tipRecordAnimator.setDuration(1500);
        }
        mTvTip2Record.setVisibility(View.VISIBLE);
        tipRecordAnimator.start();
    }

    /**
     * Runs the update check on the OkHttpManager fixed pool so that the network work stays off the
     * UI thread.
     */
    private void updateApp() {
        OkHttpManager.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                MyAppUtils.checkAppUpdate(MainActivity.this, true);
            }
        });
    }

    /**
     * Only a user with KEY_LOGGED_IN true but KEY_IS_LOGIN false is redirected to login; a fresh
     * install, where both read false, goes straight to the home screen without logging in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = SmartPref.getSPUtils().getBoolean("KEY_LOGGED_IN");
        boolean isLogin = SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN");
        if (loggedIn && !isLogin) {
            LogUtils.dTag("app", "登录过APP && 此时未登录,跳转到登录页");
            startActivityByAlphaAnim(new Intent(MainActivity.this, LoginActivity.class));
            forceFinish(false);
        } else {
            preInit();

            initAppFlag();

            // Registering only in this branch means a redirected instance receives none of the
            // events below.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets the app-wide flags each time the home screen is created, so an update dialog and the
     * reward ads can be offered again.
     */
    private void initAppFlag() {
        MyApp.isShowedAppUpdate = false;
        MyApp.isShowAccountingRewardAd = false;
        MyApp.isShowRecordActRewardAd = false;
    }

    /**
     * Finds and wires all views; the drawer menu is a separate layout, so its children are looked
     * up on mMenuView and not on the activity.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTvUserAccountsName = findViewById(R.id.tv_user_accounts_name);
        mTvUserAccountsName.setOnClickListener(this);
        ll_login_tip = findViewById(R.id.ll_login_tip);
        mtvTip = findViewById(R.id.tv_tip_action);
        mtvTip.setOnClickListener(this);
        findViewById(R.id.iv_close_login_tip).setOnClickListener(this);
        // Inflated with no parent because DrawerConsumer attaches it as the left drawer.
        mMenuView = (ScrollView) inflater.inflate(R.layout.menu_left, null);
        wrap = SmartSwipe.wrap(findViewById(R.id.main));
        mConsumer = wrap.addConsumer(new DrawerConsumer())
                .setLeftDrawerView(mMenuView)
                .setScrimColor(0x2f000000) // 左子菜单弹出时，右边内容部分覆盖层的颜色
                .setShadowColor(0x80000000);// 左边菜单的阴影颜色

        mIvHead = mMenuView.findViewById(R.id.iv_head);
        mIvHead.setOnClickListener(this);
        mMenuView.findViewById(R.id.ll_person).setOnClickListener(this);
        mIvSync = mMenuView.findViewById(R.id.iv_sync);
        mIvSync.setOnClickListener(this);
        mTvUserName = mMenuView.findViewById(R.id.tv_user_name);
        mTvRecentSyncDate = mMenuView.findViewById(R.id.tv_recent_sync_date);
        mMenuView.findViewById(R.id.user_accounts).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                logEvent("UM_EVENT_S_MUA_A_MENU");
                Intent intent = new Intent(MainActivity.this, ManageUserAccountsActivity.class);
                startActivityByRightTransferAnim(intent, true);
            }
        });
        mMenuView.findViewById(R.id.category).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(MainActivity.this, CategoryManageActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        mMenuView.findViewById(R.id.privacy_policy).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                QXPageUtils.gotoPrivacyPolicyPage(MainActivity.this);
            }
        });
        mMenuView.findViewById(R.id.about).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                QXPageUtils.gotoAboutPage(MainActivity.this);
            }
        });
        mMenuView.findViewById(R.id.feedback).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                QXPageUtils.gotoFeedbackPage(MainActivity.this);
            }
        });
        mActionBarLeft = findViewById(R.id.action_bar_left);
        // The action bar's left button only opens the drawer; onKeyDown closes it.
        mActionBarLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                mConsumer.smoothLeftOpen();
            }
        });

        mOutMonthTv = findViewById(R.id.tv_out_month);
        mInMonthTv = findViewById(R.id.tv_in_month);
        mOutPriceTv = findViewById(R.id.out_price);
        mInPriceTv = findViewById(R.id.in_price);
        mViewPager = findViewById(R.id.pager);
        mTvTip2Record = findViewById(R.id.tv_tip2record);

        //加号按钮跳转记账界面
        ImageView fastAccountingView = findViewById(R.id.fast_accounting);
        // The record screen is opened only from onSuccess of the reward-ad helper, so nothing
        // opens if that callback never fires.
        fastAccountingView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                logEvent("UM_EVENT_HOME_ACCOUNTS_BTN");
                MyAppUtils.showAdRewardSaveAccount(MainActivity.this, new MyCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        Intent intent = new Intent(MainActivity.this, WriteAccountsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });
            }
        });
        findViewById(R.id.flow).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(MainActivity.this, AccountsFlowActivity.class);
                startActivityByRightTransferAnim(intent, true);
            }
        });
        findViewById(R.id.stat).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
                startActivityByRightTransferAnim(intent, true);
            }
        });
        mFragmentEntries = new ArrayList<>();
        // The adapter reads mFragmentEntries directly, so it shows no pages until initVpData fills
        // the list and calls notifyDataSetChanged.
        mPageAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentEntries.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentEntries.get(position).fragment;
            }
        };
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Must come after mTvTip2Record is found above, since the animator targets that view.
        refreshTipRecord();

        // The speech view model receives the add button and the swipe wrapper, so speech setup
        // works on the same views the user taps and swipes.
        SpeechViewModel viewModel = ViewModelProviders.of(this).get(SpeechViewModel.class);
        viewModel.initSpeech(this, fastAccountingView, wrap);
    }

    /**
     * A logged-out user gets refreshUserUi(null); otherwise the stored user info, as loaded by
     * MyAppUtils, is shown.
     */
    private void initUserInfo() {
        boolean isLogin = SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN");
        if (!isLogin) {
            refreshUserUi(null);
            return;
        }
        refreshUserUi(MyAppUtils.loadUserinfo());
    }

    /**
     * Builds the two pages once the current accounts are known; each entry is inserted at the
     * index equal to its page constant, and its tab gets that constant as a tag, so onClick can
     * map a tab to a page.
     */
    private void initVpData() {
        UserAccountsTable currUserAccounts = MyApp.getCurrUserAccounts();
        mTvUserAccountsName.setText(currUserAccounts.getName());
        FragmentEntry entry;
        entry = new FragmentEntry();
        entry.fragment = SimpleCategoryStatFragment.newInstance(0);
        entry.tabButton = findViewById(R.id.tab_btn_out);
        entry.tabButton.setOnClickListener(this);
        entry.tabButton.setTag(PAGE_INDEX_OUT);
        mFragmentEntries.add(PAGE_INDEX_OUT, entry);

        entry = new FragmentEntry();
        entry.fragment = SimpleCategoryStatFragment.newInstance(1);
        entry.tabButton = findViewById(R.id.tab_btn_in);
        entry.tabButton.setOnClickListener(this);
        entry.tabButton.setTag(PAGE_INDEX_IN);
        mFragmentEntries.add(PAGE_INDEX_IN, entry);

        // The pager has to learn about the new count before setCurrentPage asks it to move; since
        // mCurrentPageIndex is still -1, the move to mDefaultPage always happens.
        mPageAdapter.notifyDataSetChanged();
        setCurrentPage(mDefaultPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the drawer is open, the back key only closes it and the event is consumed, so
        // onBackPressed and the exit ad are not reached.
        if (keyCode == KeyEvent.KEYCODE_BACK && mConsumer.isOpened()) {
            mConsumer.smoothClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After the exit ad has been used, the popup is loaded again and the flag cleared, so the next
     * back press shows it again; the remove-ads entry and the rating prompt are refreshed on every
     * start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (showedExitAd) {
            getAd().loadPopup("ad_interstitial_exit_app");
            showedExitAd = false;
        }

        QXRemoveAdsUtils.initRemoveAds(this, mMenuView.findViewById(R.id.clear_ad));
        MyAppUtils.showRateTip(this);
    }

    /**
     * The first back press shows the exit interstitial and runs backAction from its done callback;
     * a second press before onStart clears the flag skips the ad and runs backAction at once.
     */
    @Override
    public void onBackPressed() {
        LogUtils.dTag("onBackPressed", "showedExitAd:" + showedExitAd);
        if (!showedExitAd) {
            getAd().showPopup("ad_interstitial_exit_app", new ShowPopupListener() {
                @Override
                public void onTaskDone(boolean isClicked) {
                    LogUtils.dTag("onBackPressed", "onTaskDone:" + isClicked);
                    backAction();
                }
            });
            showedExitAd = true;
        } else {
            backAction();
        }
    }

    /**
     * With the preference "solve_last_time_crashed" true, the normal back handling runs; otherwise
     * the task is only moved to the background, which keeps this activity alive, and the ad state
     * is reset.
     */
    private void backAction() {
        if (SmartPref.getBoolean(this, "solve_last_time_crashed", false)) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
            SmartAd.resetState();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that Utils.isFastClick reports as too close together, so a double tap does
        // not open two screens or start two syncs.
        if (Utils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.iv_head:
            case R.id.ll_person:
                boolean isLogin = SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN");
                if (isLogin) {
                    startActivityByRightTransferAnim(new Intent(this, PersonalActivity.class));
                } else {
                    Intent iIn = new Intent(this, LoginActivity.class);
                    iIn.putExtra("KEY_IS_MANUAL", 1);
                    startActivityByAlphaAnim(iIn);
                }
                break;
            case R.id.tab_btn_in:
            case R.id.tab_btn_out:
                // The tag set in initVpData is read back here; the null check guards a tap that
                // comes before initVpData has set the tags.
                Integer page = (Integer) v.getTag();
                if (page != null) {
                    setCurrentPage(page);
                }
                break;
            case R.id.tv_user_accounts_name:
                logEvent("UM_EVENT_S_MUA_A_TITLE");
                Intent intent = new Intent(this, ManageUserAccountsActivity.class);
                startActivityByRightTransferAnim(intent, true);
                break;
            case R.id.iv_sync:
                logEvent("UM_EVENT_SYNC");
                // A drawer sync is gated by requestVipPermission with a reward ad slot and passes
                // true, so the sync icon spins while it runs.
                requestVipPermission("ad_reward_sync_data", new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                    @Override
                    public void onPermissionGranted() {
                        syncData(true);
                    }
                });
                break;
            case R.id.tv_tip_action:
                // The banner's current text decides what the action does; refreshTipView sets it
                // to either the login tip or the sync tip.
                if (getString(R.string.tip2login).contentEquals(mtvTip.getText())) {
                    Intent iIn = new Intent(this, LoginActivity.class);
                    iIn.putExtra("KEY_IS_MANUAL", 1);
                    startActivityByAlphaAnim(iIn);
                } else {
                    logEvent("UM_EVENT_SYNC");
                    requestVipPermission("ad_reward_sync_data", new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                        @Override
                        public void onPermissionGranted() {
                            syncData(false);
                            ll_login_tip.setVisibility(View.GONE);
                            // Storing the time the user acted makes refreshTipView hide the sync
                            // tip for the rest of today.
                            SmartPref.put(SmartPref.userCombineKey("KEY_USER_TIP2SYNC"), System.currentTimeMillis());
                        }
                    });
                }
                break;
            // Closing the banner records the time under the per-user key for whichever tip was
            // shown; refreshTipView then uses TimeUtils.isToday to keep that tip hidden until the
            // next day.
            case R.id.iv_close_login_tip:
                ll_login_tip.setVisibility(View.GONE);
                if (getString(R.string.tip2login).contentEquals(mtvTip.getText())) {
                    SmartPref.put(SmartPref.userCombineKey("KEY_USER_TIP2LOGIN"), System.currentTimeMillis());
                } else {
                    SmartPref.put(SmartPref.userCombineKey("KEY_USER_TIP2SYNC"), System.currentTimeMillis());
                }
                break;
        }
    }

    /**
     * The spinner starts only when showRotate is true, so rotateAnim may be null in both
     * callbacks; the sync itself runs in the first runnable, and the success runnable stops the
     * spinner and shows a toast.
     */
    private void syncData(final boolean showRotate) {
        if (showRotate) {
            rotateAnim = Utils.rotateAnim(mIvSync);
        }
        LoadingActivityTask.start(this, new NonBlockTask.CanCancelUiRunnable() {
            @Override
            public void run() {
                MyAppUtils.syncData(true, new MyCallBack() {
                    @Override
                    public void onFail(String message) {
                        // On failure the success runnable is cancelled, so no toast appears, and
                        // the spinner is stopped by posting to the main handler, because this
                        // callback comes from the background runnable.
                        cancelUiRunnable();
                        OkHttpManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (rotateAnim != null) {
                                    rotateAnim.cancel();
                                    rotateAnim = null;
                                }
                            }
                        });
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (rotateAnim != null) {
                    rotateAnim.cancel();
                    rotateAnim = null;
                }
                LogUtils.dTag("sync", "数据同步完成");
                ToastUtils.showShort("数据同步完成");
            }
        }, SyncDataLock.class, getString(R.string.tip2loading_sync));
    }

    /**
     * A login shows the new user's info in the drawer, and a logout restores the same logged-out
     * look that refreshUserUi(null) gives; either way the tip banner is re-evaluated against the
     * new login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLoginEvent(LoginEvent event) {
        if (event.isLogin()) {
            refreshUserUi(event.userInfo);
        }
        if (event.isLogout()) {
            mIvHead.setImageResource(R.drawable.default_face);
            mTvUserName.setText("立即登录");
            mTvRecentSyncDate.setVisibility(View.GONE);
            mIvSync.setImageResource(R.drawable.arrow);
            mIvSync.setClickable(false);
        }
        refreshTipView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUserInfoChange(UserInfoChangeEvent event) {
        // Only non-empty fields are applied, so an event that carries just a sync date leaves the
        // nickname as it is.
        if (!TextUtils.isEmpty(event.nickName)) {
            mTvUserName.setText(event.nickName);
        }
        if (!TextUtils.isEmpty(event.syncDate)) {
            mTvRecentSyncDate.setText(getString(R.string.recent_date, event.syncDate));
        }
    }

    /**
     * Uses MAIN delivery, unlike the other handlers, so a post made on the main thread may update
     * the title straight away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeUserAccounts(ChangeUserAccountsEvent event) {
        if (!TextUtils.isEmpty(event.name)) {
            mTvUserAccountsName.setText(event.name);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onTipRecordAnim(HomeTipRecordAnimEvent event) {
        // Besides stopping the animation, this stores false, so refreshTipRecord skips the hint on
        // later launches.
        if (event.gone) {
            if (tipRecordAnimator != null) {
                tipRecordAnimator.cancel();
                tipRecordAnimator = null;
            }
            mTvTip2Record.setVisibility(View.GONE);
            SmartPref.put("KEY_HOME_TIP_RECORD_ANIM", false);
        }
    }

    /**
     * A null info gives the logged-out drawer: default face, login prompt, hidden sync date, and a
     * sync icon that is not clickable; otherwise the head image, nickname and sync controls are
     * set for the user.
     */
    private void refreshUserUi(UserInfo info) {
        if (info == null) {
            mIvHead.setImageResource(R.drawable.default_face);
            mTvUserName.setText("立即登录");
            mTvRecentSyncDate.setVisibility(View.GONE);
            mIvSync.setImageResource(R.drawable.arrow);
            mIvSync.setClickable(false);
            return;
        }

        String url = info.getHead_img_url();
        MyAppUtils.setUiHeadImg(new WeakReference<>(this).get(), mIvHead, url);
        mTvUserName.setText(info.getNickname());
        // Long.MIN_VALUE marks "never synced"; in that case, or if formatting gives an empty
        // string, the date text is left as it was but is still made visible below.
        long longLocalSyncDate = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"), Long.MIN_VALUE);
        if (longLocalSyncDate != Long.MIN_VALUE) {
            String stringFromLong = DateUtils.getStringFromLong(longLocalSyncDate, "MM-dd HH:mm");
            if (!TextUtils.isEmpty(stringFromLong)) {
                mTvRecentSyncDate.setText(getString(R.string.recent_date, stringFromLong));
            }
        }
        mTvRecentSyncDate.setVisibility(View.VISIBLE);
        mIvSync.setImageResource(R.drawable.sync);
        mIvSync.setClickable(true);
    }

    /**
     * Decides whether the banner shows and which tip it carries. Logged out: the login tip shows
     * after at least 6 entries on the per-user add-book counter, unless it was dismissed today (a
     * count of 5 keeps it hidden). Logged in: the sync tip shows after at least 30 entries and a
     * week since the last sync; for example, 30 entries and 8 days give 8 × 86400000 = 691200000
     * ms ≥ 604800000, so it shows unless dismissed today.
     */
    private void refreshTipView() {
        boolean isLogin = SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN",false);

        int localCount = SmartPref.getSPUtils().getInt(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"),0);

        if (!isLogin) {
            final int LOGIN_TIP_MIN_COUNT = 6;
            if (localCount >= LOGIN_TIP_MIN_COUNT) {
                // The default of 0 is never today, so a tip that was never dismissed is shown.
                long lastTip2LoginTime = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_TIP2LOGIN"), 0);
                if (TimeUtils.isToday(lastTip2LoginTime)) {
                    ll_login_tip.setVisibility(View.GONE);
                } else {
                    mtvTip.setText(R.string.tip2login);
                    ll_login_tip.setVisibility(View.VISIBLE);
                }
            } else {
                ll_login_tip.setVisibility(View.GONE);
            }
            return;
        }

        final int SYNC_TIP_MIN_COUNT = 30;
        long lastSyncTime = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"));
        // 604800000 ms = one week
        if (localCount >= SYNC_TIP_MIN_COUNT && System.currentTimeMillis() - lastSyncTime >= 604800000L) {
            long lastTip2SyncTime = SmartPref.getSPUtils().getLong(SmartPref.userCombineKey("KEY_USER_TIP2SYNC"), 0);
            if (TimeUtils.isToday(lastTip2SyncTime)) {
                ll_login_tip.setVisibility(View.GONE);
            } else {
                mtvTip.setText(R.string.tip2sync);
                ll_login_tip.setVisibility(View.VISIBLE);
            }
        } else {
            ll_login_tip.setVisibility(View.GONE);
        }
    }

    /**
     * Type 0 writes the spending total and any other value writes income, with a yuan sign in
     * front; the null check skips calls made before initView has found the views.
     */
    public void updatePriceUI(int type, double price) {
        if (mOutPriceTv == null) return;
        if (type == 0) {
            mOutPriceTv.setText("￥" + Utils.doubleToString(price));
        } else {
            mInPriceTv.setText("￥" + Utils.doubleToString(price));
        }
    }

    public void updateMonthUI(Calendar calendar) {
        String s ;
        // Calendar.MONTH counts from zero, so March gives 2 + 1 = 3; a match with
        // DateUtils.getNowMonth() puts a word for "this" in place of the number in both labels.
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month == DateUtils.getNowMonth()) {
            s = "本";
        } else {
            s = month+"";
        }
        mOutMonthTv.setText(getString(R.string.home_account_out,s));
        mInMonthTv.setText(getString(R.string.home_account_in,s));
    }

    /**
     * Releases the update DownloadManager instance if there is one, and cancels the infinitely
     * repeating hint animation so it stops driving the view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.dTag("activity_life","MainActivity onDestroy");
        DownloadManager manager = DownloadManager.getInstance();
        if (manager != null){
            manager.release();
        }
        if (tipRecordAnimator != null) {
            tipRecordAnimator.cancel();
            tipRecordAnimator = null;
        }
    }

    /**
     * Pairs one page fragment with its tab button; its position in mFragmentEntries is its page
     * index.
     */
    static class FragmentEntry {
        SimpleCategoryStatFragment fragment;
        View tabButton;
    }
}
