/*
 * Shows one or two WriteAccountFragment pages in a ViewPager with matching tab buttons, to record
 * a new entry or edit an existing one. onCreate checks the intent, preData copies the extras into
 * fields, and initView builds the pages from those fields, so preData must run first. The page
 * that is showing is tracked in mCurrentPageIndex, and tab clicks, swipes and setCurrentPage all
 * route through setCurrentPage to keep it in step. The save button asks the current page to
 * combine its input. Once the reward callback succeeds, doSaveAccount writes the entry under
 * SyncDataLock, shows an interstitial and closes.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.fragment.WriteAccountFragment;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.LoadingActivityTask;
import com.lanbenia.jizhang.util.MyCallBack;
import com.lanbenia.jizhang.util.Tuple;
import com.lanbenia.jizhang.util.Utils;
import com.qixinginc.module.smartad.ShowPopupListener;

import java.util.ArrayList;

public class WriteAccountsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by preData. The detail extra is only read in update mode, and the
     * voice extra goes to every fragment unchanged.
     */
    public static final String EXTRA_DEFAULT_WRITE_TS = "EXTRA_DEFAULT_WRITE_TS";
    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_ACCOUNTS_TYPE = "EXTRA_ACCOUNTS_TYPE";
    public static final String EXTRA_ACCOUNTS_DETAIL = "EXTRA_ACCOUNTS_DETAIL";
    public static final String EXTRA_VOICE_ACCOUNTS = "EXTRA_VOICE_ACCOUNTS";

    /**
     * 模式：记账
     */
    public static final int MODE_WRITE = 0;
    /**
     * 模式：更新记账信息
     */
    public static final int MODE_UPDATE = 1;


    /**
     * Page indices are used as positions in mFragmentEntries and as tab button tags. In update
     * mode the single page always sits at PAGE_INDEX_OUT, even when it edits income.
     */
    public static final int PAGE_INDEX_OUT = 0;
    public static final int PAGE_INDEX_IN = 1;

    private int mCurrMode = MODE_WRITE;
    /**
     * -1 means no page is selected yet. The save button ignores clicks while it is -1, and the
     * first setCurrentPage call always gets past the equality check.
     */
    private int mCurrentPageIndex = -1;
    private int mDefaultPage = PAGE_INDEX_OUT;

    /**
     * In write mode this value is used directly as the default page index, so it must be 0 or 1.
     * In update mode it is compared with WriteAccountFragment.TITLE_OUT_TYPE to choose which
     * single page to build.
     */
    private int mAccountsType = 0;

    private long mDefaultWriteTs;

    private String mAccountsDetail;
    private String voiceAccountsJson;

    private View mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<FragmentEntry> mFragmentEntries;
    private FragmentStatePagerAdapter mPageAdapter;

    private View mActionBarLeft;


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Drops rapid repeated taps so a double tap does not switch pages twice.
        if (Utils.isFastClick()) {
            return;
        }
        // The tag is the page index that initFragment set on the tab button. A view without a tag
        // yields null and is ignored.
        Integer pageIndex = (Integer) v.getTag();
        if (pageIndex != null) {
            setCurrentPage(pageIndex);
        }
    }

    /**
     * Forwards priceStr to every page except the current one. In update mode the only page is
     * current, so no fragment is called. The cast holds because initFragment creates only
     * WriteAccountFragment instances.
     */
    public void updatePriceEtUI(String priceStr) {
        for (int i = 0; i < mFragmentEntries.size(); i++) {
            FragmentEntry entry = mFragmentEntries.get(i);
            if (i != mCurrentPageIndex) {
                ((WriteAccountFragment) entry.fragment).updatePriceEtUI(priceStr);
            }
        }
    }

    /**
     * Pairs a page's fragment with its tab button. The fragment reference is overwritten by
     * instantiateItem when the pager supplies a restored fragment.
     */
    static class FragmentEntry {
        Fragment fragment;
        View tabButton;
    }

    private void setCurrentPage(int index) {
        // Reselecting the current page does nothing, which also stops a swipe's onPageSelected
        // from repeating work already done.
        if (mCurrentPageIndex == index) {
            return;
        }
        for (int i = 0; i < mFragmentEntries.size(); i++) {
            FragmentEntry entry = mFragmentEntries.get(i);
            // Only the tab at index ends up selected, and all other tabs are cleared.
            if (i == index) {
                entry.tabButton.setSelected(true);
            } else {
                entry.tabButton.setSelected(false);
            }
        }
        mViewPager.setCurrentItem(index);
        mCurrentPageIndex = index;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent fails verification, no layout, fields or pages are set up.
        if (!verifyIntent()) {
            return;
        }
        setContentView(R.layout.activity_write_account);
        preData();
        initView();
        // Preloads the interstitial under the same key that doSaveAccount later shows.
        getAd().loadPopup("ad_interstitial_save_account");
    }

    private void preData() {

        Intent intent = getIntent();
        // A missing intent or missing extras closes the screen before any field is read.
        if (intent == null) {
            finish(false);
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish(false);
            return;
        }
        // With no timestamp extra, the entry defaults to the current time.
        mDefaultWriteTs = intent.getLongExtra(EXTRA_DEFAULT_WRITE_TS, System.currentTimeMillis());
        mAccountsType = intent.getIntExtra(EXTRA_ACCOUNTS_TYPE, 0);

        mCurrMode = intent.getIntExtra(EXTRA_MODE, MODE_WRITE);
        voiceAccountsJson = intent.getStringExtra(EXTRA_VOICE_ACCOUNTS);
        // Write mode opens on the page that matches the account type. Update mode builds a single
        // page, so it always starts at page 0, reads the entry detail, and keeps the keyboard
        // hidden with pan adjustment.
        if (mCurrMode == MODE_WRITE) {
            mDefaultPage = mAccountsType;
        } else {
            mDefaultPage = PAGE_INDEX_OUT;
            mAccountsDetail = intent.getStringExtra(EXTRA_ACCOUNTS_DETAIL);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    private void initView() {
        mActionBarLeft = findViewById(R.id.action_bar_left);
        mActionBarLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View view) {
                finish();
            }
        });

        // Saving goes ahead only when a page is current, combineAccounts reports success and it
        // returns a non-null entry. The write itself runs only from the reward callback's
        // onSuccess. An unchanged edit (no entry) closes the page, as the page's own save does.
        findViewById(R.id.action_bar_right).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View view) {
                if (mFragmentEntries.isEmpty()) {
                    return;
                }
                if (mCurrentPageIndex == -1) {
                    return;
                }
                // This is the fragment the pager is actually showing, because instantiateItem
                // keeps the entry's reference up to date.
                final WriteAccountFragment fragment = (WriteAccountFragment) mFragmentEntries.get(mCurrentPageIndex).fragment;
                final Tuple.Three<Boolean, AccountsTable, SubCategoryTable> result = fragment.combineAccounts();
                if (!result.first) {
                    return;
                }
                if (result.second != null) {
                    MyAppUtils.showAdRewardSaveAccount(WriteAccountsActivity.this, new MyCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            doSaveAccount(fragment, result);
                        }
                    });
                } else {
                    finish();
                }
            }
        });

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.pager);
        mFragmentEntries = new ArrayList<>();
        // Count and items are read straight from mFragmentEntries, so entries must be added before
        // notifyDataSetChanged runs.
        mPageAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentEntries.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragmentEntries.get(position).fragment;
            }

            // After a re-creation the pager shows the fragments that were restored, not the new ones
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object fragment = super.instantiateItem(container, position);
                // Writing the restored fragment back means save and updatePriceEtUI talk to the
                // live page, not to an unattached new instance.
                mFragmentEntries.get(position).fragment = (Fragment) fragment;
                return fragment;
            }
        };
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab highlight and mCurrentPageIndex through the same path as
                // a tab click.
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Write mode builds both pages at positions 0 and 1 with visible tabs. Editing income
        // calls initFragment(PAGE_INDEX_IN, tab_btn_in, PAGE_INDEX_OUT): the fragment gets type 1
        // but is stored at position 0, and its tab is tagged 0 and hidden.
        if (mCurrMode == MODE_WRITE) {
            initFragment(PAGE_INDEX_OUT, R.id.tab_btn_out, PAGE_INDEX_OUT);
            initFragment(PAGE_INDEX_IN, R.id.tab_btn_in, PAGE_INDEX_IN);
            mTabLayout.setVisibility(View.VISIBLE);
        } else {
            if (mAccountsType == WriteAccountFragment.TITLE_OUT_TYPE) {
                initFragment(PAGE_INDEX_OUT, R.id.tab_btn_out, PAGE_INDEX_OUT);
            } else {
                initFragment(PAGE_INDEX_IN, R.id.tab_btn_in, PAGE_INDEX_OUT);
            }
            mTabLayout.setVisibility(View.GONE);
        }
        // The page is selected before the adapter is notified, so the tab state and
        // mCurrentPageIndex are set when the pager first reads the entries.
        setCurrentPage(mDefaultPage);
        mPageAdapter.notifyDataSetChanged();
    }

    /**
     * Passes two runnables and SyncDataLock.class to LoadingActivityTask.start. The first saves
     * the entry and updates the subcategory count. The second shows the interstitial.
     */
    private void doSaveAccount(final WriteAccountFragment fragment, final Tuple.Three<Boolean, AccountsTable, SubCategoryTable> result) {
        LoadingActivityTask.start(WriteAccountsActivity.this,
            new Runnable() {
                @Override
                public void run() {
                    if (result.second != null) {
                        logEvent("UM_EVENT_SAVE_ACCOUNTS_TITLE");
                        fragment.saveAccounts(result.second);
                    }

                    // The subcategory count is updated only when combineAccounts returned a
                    // subcategory. A null third value skips the update but still saves.
                    if (result.third != null) {
                        fragment.updateSubCount(result.third);
                    }
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    WriteAccountsActivity.this.getAd().showPopup("ad_interstitial_save_account", new ShowPopupListener() {
                        @Override
                        public void onTaskDone(boolean success) {
                            // The screen closes whatever value success reports, so a failed or
                            // skipped ad still returns the user.
                            WriteAccountsActivity.this.finish();
                        }
                    });
                }
            }, SyncDataLock.class);
    }

    /**
     * index is the type passed to the fragment, while pageIndex is both its list position and its
     * tab tag. add(pageIndex, entry) needs pageIndex no larger than the list size, so pages must
     * be added in order 0 then 1.
     */
    private void initFragment(int index, int tabButtonId, int pageIndex) {
        FragmentEntry entry = new FragmentEntry();
        entry.fragment = WriteAccountFragment.newInstance(index, mCurrMode, mAccountsDetail, voiceAccountsJson, mDefaultWriteTs);
        entry.tabButton = findViewById(tabButtonId);
        entry.tabButton.setOnClickListener(this);
        entry.tabButton.setTag(pageIndex);
        mFragmentEntries.add(pageIndex, entry);
    }

}
