/*
 * Category management screen with two pages in a ViewPager, expense (page 0) and income (page 1),
 * each a CategoryManageFragment. Tab taps (onClick reads the page index from the view tag), pager
 * swipes (onPageSelected) and the initial setup all go through setCurrentPage, which keeps the tab
 * selection, the action bar label and the pager item in step. The right action bar button toggles
 * the current fragment's manage mode, and the add button asks that fragment to show its add
 * dialog. The ACCOUNTS_TYPE extra chooses the page shown first.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.main.data.model.CategoryManage;
import com.lanbenia.jizhang.main.ui.fragment.CategoryManageFragment;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.Utils;

import java.util.ArrayList;

public class CategoryManageActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACCOUNTS_TYPE = "ACCOUNTS_TYPE";
    public static final int PAGE_INDEX_OUT = 0;
    public static final int PAGE_INDEX_IN = 1;

    /**
     * Links a page's fragment to its tab button; an entry's position in mFragmentEntries is its
     * page index.
     */
    static class FragmentEntry {
        Fragment fragment;
        View tabButton;
    }

    // 当前显示的
    private int mCurrAccountsType;
    private View mActionBarLeft;
    private View mActionBarRight;
    private TextView mActionBarRightTv;
    private ViewPager mViewPager;
    private ArrayList<FragmentEntry> mFragmentEntries;
    private FragmentStatePagerAdapter mPageAdapter;

    /**
     * -1 means no page has been selected yet; the action bar and add buttons ignore taps until
     * setCurrentPage sets it.
     */
    private int mCurrentPageIndex = -1;
    private int mDefaultPage = PAGE_INDEX_OUT;


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (Utils.isFastClick()) {
            return;
        }
        // Tab buttons carry their page index as an Integer tag set in initView; views without a
        // tag are ignored.
        Integer index = (Integer) v.getTag();
        if (index == null) {
            return;
        }
        setCurrentPage(index);
    }

    private void setCurrentPage(int index) {
        // Skips redundant work when the already shown page is selected again.
        if (mCurrentPageIndex == index) {
            return;
        }

        for (int i = 0; i < mFragmentEntries.size(); i++) {
            FragmentEntry fragmentEntry = mFragmentEntries.get(i);
            if (i == index) {
                fragmentEntry.tabButton.setSelected(true);
            } else {
                fragmentEntry.tabButton.setSelected(false);
            }
        }

        // Every entry holds a CategoryManageFragment, so the cast holds; its manage type decides
        // the action bar label.
        CategoryManageFragment fragment
                = (CategoryManageFragment) mFragmentEntries.get(index).fragment;
        // 更新actionBar状态
        updateActionBarRightUI(fragment.getManageType());

        mViewPager.setCurrentItem(index);
        mCurrentPageIndex = index;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!verifyIntent()) {
            return;
        }

        setContentView(R.layout.activity_category_manage);

        initIntentExtra();
        initView();
    }

    private void initIntentExtra() {
        Intent intent = getIntent();
        // Without the extra the type is 0, which opens the expense page.
        mCurrAccountsType = intent.getIntExtra(ACCOUNTS_TYPE, 0);
    }

    private void initView() {
        mActionBarLeft = findViewById(R.id.action_bar_left);
        mActionBarLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                finish();
            }
        });

        mActionBarRight = findViewById(R.id.action_bar_right);
        mActionBarRightTv = findViewById(R.id.action_bar_right_tv);
        mActionBarRight.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                if (mFragmentEntries.isEmpty()) {
                    return;
                }
                if (mCurrentPageIndex == -1) {
                    return;
                }

                CategoryManageFragment fragment
                        = (CategoryManageFragment) mFragmentEntries.get(mCurrentPageIndex).fragment;

                // changeManageUI returns the new manage type, which the label then mirrors.
                int nextManageType = fragment.changeManageUI();

                updateActionBarRightUI(nextManageType);
            }
        });

        findViewById(R.id.add_category).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                if (mFragmentEntries.isEmpty()) {
                    return;
                }
                if (mCurrentPageIndex == -1) {
                    return;
                }

                CategoryManageFragment fragment
                        = (CategoryManageFragment) mFragmentEntries.get(mCurrentPageIndex).fragment;

                fragment.showAddMainCategoryDialog();
            }
        });

        mViewPager = findViewById(R.id.pager);
        mFragmentEntries = new ArrayList<>();

        // The adapter reads pages straight from mFragmentEntries, so its count is the number of
        // entries.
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
                // Storing the instance from super back into the entry keeps mFragmentEntries
                // pointing at the fragment actually on screen, which setCurrentPage and the button
                // handlers cast and call.
                Object fragment = super.instantiateItem(container, position);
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
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // init 支出
        FragmentEntry entry = new FragmentEntry();
        // The arguments 0 and 1 match the page indexes PAGE_INDEX_OUT and PAGE_INDEX_IN.
        entry.fragment = CategoryManageFragment.newInstance(0);
        View tabBtn = findViewById(R.id.tab_btn_out);
        entry.tabButton = tabBtn;
        tabBtn.setOnClickListener(this);
        tabBtn.setTag(PAGE_INDEX_OUT);
        // Added at an explicit index so that list position equals the page index stored in the
        // tab's tag.
        mFragmentEntries.add(PAGE_INDEX_OUT, entry);

        // init 收入
        entry = new FragmentEntry();
        entry.fragment = CategoryManageFragment.newInstance(1);
        tabBtn = findViewById(R.id.tab_btn_in);
        entry.tabButton = tabBtn;
        tabBtn.setOnClickListener(this);
        tabBtn.setTag(PAGE_INDEX_IN);
        mFragmentEntries.add(PAGE_INDEX_IN, entry);

        // The accounts type is used directly as the page index, so ACCOUNTS_TYPE 0 opens the
        // expense tab and 1 the income tab.
        mDefaultPage = mCurrAccountsType;

        setCurrentPage(mDefaultPage);

        mPageAdapter.notifyDataSetChanged();
    }

    /**
     * TYPE_READ shows "管理" (manage); any other manage type shows "完成" (done).
     */
    private void updateActionBarRightUI(int manageType) {
        mActionBarRightTv.setText(manageType == CategoryManage.TYPE_READ ? "管理" : "完成");
    }
}
