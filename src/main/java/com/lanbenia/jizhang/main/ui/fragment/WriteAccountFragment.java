/*
 * Runs the page for writing a new income or expense entry, or for editing or deleting an existing
 * one, with fields for amount, category, date and remark. newInstance packs the type, mode,
 * default timestamp and JSON payloads into arguments, and onCreate unpacks them. loadData starts
 * two worker threads, one for the main-to-sub category tree and one for the common categories;
 * their callbacks fill the caches on the UI thread and choose the starting category. Both save
 * buttons pass through combineAccounts, which checks the input and builds the row. The write runs
 * under SyncDataLock, then EventBus events go out, a popup ad is offered, and the activity
 * finishes. Two inner dialogs share the cached category data: a picker with tags and linked
 * wheels, and an add dialog that saves a new sub category and updates those caches in place.
 */
package com.lanbenia.jizhang.main.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbenia.jizhang.BaseFragment;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeAccountsTableEvent;
import com.lanbenia.jizhang.events.ChangeCategoryTableEvent;
import com.lanbenia.jizhang.events.WriteAccountsDoneEvent;
import com.lanbenia.jizhang.main.data.model.VoiceAccountsBean;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.thread.CategoryManageThread;
import com.lanbenia.jizhang.main.data.thread.QueryCommonCategoryThread;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.activity.CategoryManageActivity;
import com.lanbenia.jizhang.main.ui.activity.WriteAccountsActivity;
import com.lanbenia.jizhang.main.ui.dialog.ActionListener;
import com.lanbenia.jizhang.main.ui.dialog.BaseDialogFragment;
import com.lanbenia.jizhang.main.ui.dialog.ConfirmDialog;
import com.lanbenia.jizhang.main.ui.dialog.DatePickerDialog;
import com.lanbenia.jizhang.main.ui.dialog.LoadingDialog;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.main.ui.widget.NumberDecimalFilter;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.LoadingActivityTask;
import com.lanbenia.jizhang.util.ReflectUtils;
import com.lanbenia.jizhang.util.Tuple;
import com.lanbenia.jizhang.util.Utils;
import com.qixinginc.module.smartad.ShowPopupListener;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记一笔
 */
public class WriteAccountFragment extends BaseFragment {
    private static final String TAG = WriteAccountFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Keys for the argument Bundle, written by newInstance and read back in onCreate.
     */
    private static final String CURR_ACCOUNTS_TYPE = "CURR_ACCOUNTS_TYPE";
    private static final String CURR_MODE = "CURR_MODE";
    private static final String DEFAULT_WRITE_TS = "DEFAULT_WRITE_TS";
    private static final String CURR_ACCOUNTS = "CURR_ACCOUNTS";
    private static final String VOICE_ACCOUNTS = "VOICE_ACCOUNTS";

    /**
     * Both values are compared with the picker dialog's type in checkFragment to match it against
     * the activity's current page.
     */
    public static final int TITLE_OUT_TYPE = 0;//支出
    public static final int TITLE_IN_TYPE = 1;//收入


    /**
     * Accounts type from the arguments; it is passed to both loader threads, written onto every
     * saved entry and given to the category screens.
     */
    private int mCurrAccountsType;
    /**
     * Either WriteAccountsActivity.MODE_WRITE or MODE_UPDATE. It decides the left button's role,
     * where the date comes from, and whether combineAccounts builds a new row or edits
     * mCurrAccounts.
     */
    private int mCurrMode;
    /**
     * Start date for a new entry; initData cuts it down to midnight in Config.TIME_ZONE.
     */
    private long mDefaultWriteTs;
    private TextView mBtnLeft;
    /**
     * In update mode combineAccounts edits this row in place and deleteAccounts deletes it.
     * mInitialAccounts is parsed separately from the same JSON and never changed, so it stays the
     * baseline for the no-change check.
     */
    private AccountsTable mCurrAccounts;
    private AccountsTable mInitialAccounts;
    /**
     * Common categories from QueryCommonCategoryThread, null until that query returns; its first
     * item is the default for a new entry, and the picker shows it as tags.
     */
    private List<SubCategoryTable> mCacheSubCategoryList;
    private TextView mTimeTv;
    /**
     * Entry date with the time fields zeroed; the date picker changes only year, month and day.
     */
    private Calendar mCalendar;
    private TextView mCategoryTv;
    private EditText mPriceEt;
    /**
     * Category chosen for the entry; while it is null, combineAccounts refuses to save.
     */
    private SubCategoryTable mSelectSubCategory;
    private EditText mRemarkEt;
    /**
     * Forwards the price text to the activity; updatePriceEtUI detaches it while setting text, so
     * that change is not sent back.
     */
    private TextWatcher mTextWatcher;
    /**
     * Tip sheet built on first use by showTip2ManageCategory and reused afterwards.
     */
    private BottomSheetDialog sheetDialog;
    /**
     * Present only when newInstance got non-empty voice JSON. It prefills price and remark, can
     * supply the category, and triggers an extra event after saving.
     */
    private VoiceAccountsBean voiceAccountsBean;

    /**
     * Each thread field is non-null from loadData until its callback clears it on the UI thread;
     * when both are null, loading has finished.
     */
    private volatile QueryCommonCategoryThread mQueryCommonCategoryThread;
    private volatile CategoryManageThread mCategoryManageThread;
    /**
     * Main categories in insertion order, each mapped to its sub categories. The picker wheels and
     * the lookup of the selected sub category read it, and AddCategoryDialog appends new subs to
     * it.
     */
    private LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> mCacheM2sData;
    /**
     * Set by onChangeCategoryTable while the page is not resumed, and cleared by onResume before
     * it reloads.
     */
    private boolean mCategoryChanged;


    /**
     * The entry JSON is stored only in update mode, and the voice JSON only when non-empty; in
     * write mode accountsJson is ignored.
     */
    public static WriteAccountFragment newInstance(int accountsType, int operationMode, String accountsJson, String voiceAccountsJson, long defaultWriteTs) {
        WriteAccountFragment fragment = new WriteAccountFragment();
        Bundle args = new Bundle();
        args.putInt(CURR_ACCOUNTS_TYPE, accountsType);
        args.putInt(CURR_MODE, operationMode);
        args.putLong(DEFAULT_WRITE_TS, defaultWriteTs);
        if (operationMode == WriteAccountsActivity.MODE_UPDATE) {
            args.putString(CURR_ACCOUNTS, accountsJson);
        }
        if (!TextUtils.isEmpty(voiceAccountsJson)) {
            args.putString(VOICE_ACCOUNTS, voiceAccountsJson);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults of 0 and null.
        if (getArguments() != null) {
            mCurrAccountsType = getArguments().getInt(CURR_ACCOUNTS_TYPE);
            mCurrMode = getArguments().getInt(CURR_MODE);
            mDefaultWriteTs = getArguments().getLong(DEFAULT_WRITE_TS);
            if (mCurrMode == WriteAccountsActivity.MODE_UPDATE) {
                String accountsJson = getArguments().getString(CURR_ACCOUNTS);
                // Parsed twice on purpose so there are two separate objects: one that gets edited
                // and one that keeps the loaded values.
                mCurrAccounts = GsonUtil.getGson().fromJson(accountsJson, AccountsTable.class);
                mInitialAccounts = GsonUtil.getGson().fromJson(accountsJson, AccountsTable.class);
            }
            String voiceJson = getArguments().getString(VOICE_ACCOUNTS);
            if (!TextUtils.isEmpty(voiceJson)) {
                voiceAccountsBean = GsonUtil.getGson().fromJson(voiceJson, VoiceAccountsBean.class);
            }
        }
        // Registered for the whole fragment lifetime, not just while visible, so category changes
        // made on another screen are still noticed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Categories changed on another page (category management, opened from the tip): they are loaded again
     * when this page shows again. This page's own changes arrive while it is resumed and are left out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeCategoryTable(ChangeCategoryTableEvent event) {
        if (!isResumed()) mCategoryChanged = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loading, so a reload happens only once for each batch of
        // outside changes.
        if (mCategoryChanged) {
            mCategoryChanged = false;
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_write_account, container, false);
        // initView reads the fields parsed in onCreate, and initData then loads the categories and
        // sets the date. initListener comes last, so the price text set in initView reaches no
        // watcher and is not forwarded to the activity.
        initView(view);
        initData();
        initListener(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The popup is loaded ahead of time here, because both save paths show it under the same
        // key before leaving the page.
        getAd().loadPopup("ad_interstitial_save_account");
    }

    private void initView(View view) {
        mTimeTv = view.findViewById(R.id.time_tv);
        mCategoryTv = view.findViewById(R.id.category_tv);
        mPriceEt = view.findViewById(R.id.price_et);
        mRemarkEt = view.findViewById(R.id.remark);

        // Input goes through NumberDecimalFilter, built with 1e8 and two digits; combineAccounts
        // checks the 1e8 limit again on the parsed value.
        mPriceEt.setFilters(new InputFilter[]{new NumberDecimalFilter(1e8).setDigits(2)});
        mBtnLeft = view.findViewById(R.id.btn_left);
        // In write mode the left button saves and then opens a fresh page. In update mode it
        // deletes the entry after a confirmation.
        if (mCurrMode == WriteAccountsActivity.MODE_WRITE) {
            mBtnLeft.setText("再记一笔");
            // A voice entry prefills price and remark; only a blank new entry puts focus on the
            // price field straight away.
            if (voiceAccountsBean != null) {
                mPriceEt.setText(Utils.doubleToString(voiceAccountsBean.getPrice()));
                mRemarkEt.setText(voiceAccountsBean.getRemark());
            } else {
                mPriceEt.requestFocus();
            }
        } else {
            mBtnLeft.setText("删除");
            // Update mode relies on mCurrAccounts having been parsed in onCreate; the price object
            // is turned into text through its doubleValue.
            mPriceEt.setText(Utils.doubleToString(mCurrAccounts.getPrice().doubleValue()));
            mRemarkEt.setText(mCurrAccounts.getRemark());
        }
        // The remark field becomes focusable 500 ms after the view is built, after the price field
        // has had the chance to take the first focus.
        mRemarkEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRemarkEt.setFocusable(true);
                mRemarkEt.setFocusableInTouchMode(true);
            }
        }, 500);
    }

    /**
     * Public so the host activity can push a price into this page. Returns quietly if the view
     * does not exist yet. The watcher is removed around setText so this change does not call the
     * activity's updatePriceEtUI again.
     */
    public void updatePriceEtUI(String text) {
        if (mPriceEt == null) return;
        mPriceEt.removeTextChangedListener(mTextWatcher);
        mPriceEt.setText(text);
        mPriceEt.addTextChangedListener(mTextWatcher);
    }


    private void updateTimeUI() {
        // Calendar.MONTH starts at 0, hence the +1; for example MONTH 2 and day 5 are shown with
        // the zero-padded values 03 and 05.
        mTimeTv.setText(String.format("%s年%02d月%02d日", mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)));
    }

    private void updateCategoryUI() {
        if (mSelectSubCategory == null) {
            mCategoryTv.setText("请选择分类");
        } else {
            // Shown as main name and sub name joined by a hyphen.
            mCategoryTv.setText(String.format("%s-%s", mSelectSubCategory.getMainName(), mSelectSubCategory.getName()));
        }
    }

    private void initData() {
        // Category loading starts first. The calendar is set up only when it is still null, so a
        // recreated view keeps the date already picked.
        loadData();
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
            mCalendar.setTimeZone(Config.TIME_ZONE);
            if (mCurrMode == WriteAccountsActivity.MODE_WRITE) {
                mCalendar.setTimeInMillis(mDefaultWriteTs);
            } else {
                mCalendar.setTimeInMillis(mCurrAccounts.getAccountsTs());
            }
            // Time of day is zeroed, so each saved accountsTs is midnight of the chosen day in
            // Config.TIME_ZONE.
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
        }
        updateTimeUI();
    }

    private void initListener(final View rootView) {
        // Only afterTextChanged does work: it passes the whole text to the host. The cast assumes
        // the host is WriteAccountsActivity.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((WriteAccountsActivity) mActivity).updatePriceEtUI(s.toString());
            }
        };
        mPriceEt.addTextChangedListener(mTextWatcher);

        mBtnLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                if (mCurrMode == WriteAccountsActivity.MODE_WRITE) {
                    final Tuple.Three<Boolean, AccountsTable, SubCategoryTable> result = combineAccounts();
                    // combineAccounts has already shown the toast explaining the failure.
                    if (!result.first) return;//校验未通过
                    // The database runnable and the leaving runnable go to LoadingActivityTask
                    // together with SyncDataLock.class, the same lock used by delete and by adding
                    // a category.
                    LoadingActivityTask.start(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            // second is null only for an update with no changes, and third is null
                            // when the category did not change; in write mode both are set.
                            if (result.second != null) {
                                logEvent("UM_EVENT_SAVE_ACCOUNTS_NEXT");
                                saveAccounts(result.second);
                            }
                            if (result.third != null) {
                                updateSubCount(result.third);
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // The next page opens whether or not the ad was shown. The new intent
                            // carries only the accounts type, not an entry, and this activity then
                            // finishes.
                            getAd().showPopup("ad_interstitial_save_account", new ShowPopupListener() {
                                @Override
                                public void onTaskDone(boolean adShown) {
                                    Intent intent = new Intent(mActivity, WriteAccountsActivity.class);
                                    intent.putExtra(WriteAccountsActivity.EXTRA_ACCOUNTS_TYPE, mCurrAccountsType);
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    mActivity.finish();

                                }
                            });
                        }
                    }, SyncDataLock.class);
                } else {
                    // Update mode: deletion needs a confirmation, and the confirm dialog is
                    // dismissed before the activity finishes.
                    final ConfirmDialog dialog = new ConfirmDialog(getContext(), "确定删除？");
                    dialog.getPositiveButton().setOnClickListener(new MyOnClickListener() {
                        @Override
                        public void onMyClick(View v) {
                            LoadingActivityTask.start(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    deleteAccounts();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            }, SyncDataLock.class);

                        }
                    });
                    dialog.show();

                }
            }
        });

        rootView.findViewById(R.id.btn_right).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // Same validation and save as the left button in write mode, but afterwards it
                // only finishes the activity; in update mode this button is how an edit is saved.
                final Tuple.Three<Boolean, AccountsTable, SubCategoryTable> result = combineAccounts();
                if (!result.first) return;//校验未通过
                LoadingActivityTask.start(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        if (result.second != null) {
                            logEvent("UM_EVENT_SAVE_ACCOUNTS_BTN");
                            saveAccounts(result.second);
                        }
                        if (result.third != null) {
                            updateSubCount(result.third);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        getAd().showPopup("ad_interstitial_save_account", new ShowPopupListener() {
                            @Override
                            public void onTaskDone(boolean adShown) {
                                mActivity.finish();
                            }
                        });
                    }
                }, SyncDataLock.class);
            }
        });

        rootView.findViewById(R.id.category).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // The keyboard is hidden first and the dialog comes up 100 ms later.
                Utils.hideSoftInput(mActivity);
                rootView.findViewById(R.id.frame_layout).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no category data, the tip sheet links to category management. The
                        // event that screen posts sets mCategoryChanged, so onResume reloads the
                        // data.
                        if (categoryDataIsEmpty()) {
                            showTip2ManageCategory();
                        } else {
                            // A new picker is built on every click, so it always reads the current
                            // caches.
                            AccountsCategoryDialog dialog = new AccountsCategoryDialog(getContext(), mCurrAccountsType);
                            if (!mActivity.isFinishing()) {
                                dialog.show();
                            }
                        }
                    }
                }, 100);

            }
        });

        rootView.findViewById(R.id.select_time).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                Utils.hideSoftInput(mActivity);
                // The picker starts on the current entry date; the month is passed as Calendar's
                // 0-based value.
                DatePickerDialog dialog = DatePickerDialog.newInstance(
                        0,
                        new ActionListener() {
                            @Override
                            public void onDoneClick(BaseDialogFragment dialog) {
                                Calendar selectedDate = ((DatePickerDialog) dialog).getSelectedDate();
                                // Only year, month and day are copied, so the time stays at
                                // midnight.
                                mCalendar.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
                                mCalendar.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
                                mCalendar.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
                                updateTimeUI();
                            }

                            @Override
                            public void onCancelClick(BaseDialogFragment dialog) {
                            }
                        }, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                // The dialog uses the activity's platform fragment manager, not a support one.
                dialog.show(mActivity.getFragmentManager(), "time");
            }
        });

    }

    /**
     * The sheet is built only on the first call. Its link opens CategoryManageActivity for this
     * page's type, and its close view dismisses it.
     */
    private void showTip2ManageCategory() {
        if (sheetDialog == null) {
            sheetDialog = new BottomSheetDialog(mActivity, R.style.BaseDialog);
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_tip_manage_category, null, false);
            TextView tipView = view.findViewById(R.id.tv_tip2_manage_category);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, CategoryManageActivity.class);
                    intent.putExtra(CategoryManageActivity.ACCOUNTS_TYPE, mCurrAccountsType);
                    startActivity(intent);
                }
            });
            // The paint flags are set to underline for the link look.
            tipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(sheetDialog);
                }
            });
            sheetDialog.setCancelable(true);
            sheetDialog.setCanceledOnTouchOutside(true);
            sheetDialog.setContentView(view);
        }
        Utils.showDialog(sheetDialog);
    }

    /**
     * Deletes the row loaded for update mode, then posts a delete event carrying its timestamp so
     * that listeners can refresh.
     */
    private void deleteAccounts() {
        mCurrAccounts.delete();

        EventBus.getDefault().post(new ChangeAccountsTableEvent(ChangeAccountsTableEvent.TYPE_DELETE, mCurrAccounts.getAccountsTs()));
    }


    /**
     * Returns (passed, row to save or null, sub category whose count goes up or null). For example
     * "12.5" with a category chosen passes. "0.00" is rejected with the amount prompt, and a
     * 13-character string is rejected by the length check before it is parsed.
     */
    public Tuple.Three<Boolean, AccountsTable, SubCategoryTable> combineAccounts() {
        if (mPriceEt == null) return new Tuple.Three<>(false, null, null);
        String priceStr = mPriceEt.getText().toString();
        if (TextUtils.isEmpty(priceStr)) {
            Utils.showToast(getContext(), "请输入金额");
            return new Tuple.Three<>(false, null, null);
        }
        if (priceStr.length() > 12) {
            Utils.showToast(getContext(), "金额不能超过1亿元");
            return new Tuple.Three<>(false, null, null);
        }
        // The input filter keeps the text numeric, so this parse is expected to succeed; a value
        // such as 100000000.01 still fails the 1e8 check below.
        double price = Double.valueOf(priceStr);
        if (price <= 0) {
            Utils.showToast(getContext(), "请输入金额");
            return new Tuple.Three<>(false, null, null);
        }
        if (price > 1e8) {
            Utils.showToast(getContext(), "金额不能超过1亿元");
            return new Tuple.Three<>(false, null, null);
        }
        if (mSelectSubCategory == null) {
            Utils.showToast(getContext(), "请选择分类");
            return new Tuple.Three<>(false, null, null);
        }
        // Whitespace is trimmed before the 50-character limit is checked, so padding does not
        // count toward it.
        String remark = mRemarkEt.getText().toString().trim();
        if (remark.length() > 50) {
            Utils.showToast(getContext(), "备注不能超过50个字");
            return new Tuple.Three<>(false, null, null);
        }
        AccountsTable accountsTable;
        boolean categoryChanged;
        // A new entry always counts as a category change. An edit counts as one only if the main
        // or sub name differs from the loaded row.
        if (mCurrMode == WriteAccountsActivity.MODE_WRITE) {
            accountsTable = new AccountsTable();
            categoryChanged = true;
        } else {
            // The loaded row is edited in place. From here on mCurrAccounts holds the new values,
            // and only mInitialAccounts keeps the old ones.
            accountsTable = mCurrAccounts;
            categoryChanged = !mSelectSubCategory.getMainName().equals(accountsTable.getMainCategory()) ||
                    !mSelectSubCategory.getName().equals(accountsTable.getSubCategory());
        }
        accountsTable.setAccountsTs(mCalendar.getTimeInMillis());
        accountsTable.setAccountsType(mCurrAccountsType);
        accountsTable.setMainCategory(mSelectSubCategory.getMainName());
        accountsTable.setSubCategory(mSelectSubCategory.getName());
        accountsTable.setPrice(price);
        // The entry is tied to the current user's UUID.
        accountsTable.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
        accountsTable.setRemark(remark);
        // An edit that matches the loaded row under AccountsTable's equals gives (true, null,
        // null). Nothing is written, but the caller still leaves the page.
        if (mCurrMode == WriteAccountsActivity.MODE_UPDATE && Objects.equals(mInitialAccounts, accountsTable)) {
            return new Tuple.Three<>(true, null, null);
        }
        // Example: changing only the price of an existing entry gives (true, row, null), so it is
        // saved without a count increase.
        if (!categoryChanged) {
            return new Tuple.Three<>(true, accountsTable, null);
        } else {
            // The use count goes up by updateSubCount in the save task, once per save. It rises
            // for every new entry and only on a category change when editing.
            return new Tuple.Three<>(true, accountsTable, mSelectSubCategory);
        }
    }


    /**
     * Returns early only while both threads are still running. A loading dialog stays up until the
     * last callback to finish sees both thread fields null. For example, if the category thread
     * ends first, the query field is still set and the dialog stays open.
     */
    private void loadData() {
        if (mCategoryManageThread != null && mQueryCommonCategoryThread != null) return;
        final LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();
        mCategoryManageThread = new CategoryManageThread(getContext(), new CategoryManageThread.CallBack() {
            @Override
            public void onTaskDone(final LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> m2sData) {
                // The callbacks come from the worker threads, so all cache and view work is moved
                // to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is cleared before the finishing check, so a later loadData can
                        // always start again.
                        mCategoryManageThread = null;
                        mCacheM2sData = m2sData;
                        if (mActivity.isFinishing()) return;
                        // Update mode restores the selection by matching the row's main name and
                        // then its sub name. The break leaves only the inner loop; the outer loop
                        // goes through the remaining main categories.
                        if (mCurrMode == WriteAccountsActivity.MODE_UPDATE) {
                            for (MainCategoryTable mainTable : mCacheM2sData.keySet()) {
                                if (mainTable.getName().equals(mCurrAccounts.getMainCategory())) {
                                    List<SubCategoryTable> subCategoryList = mCacheM2sData.get(mainTable);
                                    for (SubCategoryTable subTable : subCategoryList) {
                                        if (subTable.getName().equals(mCurrAccounts.getSubCategory())) {
                                            mSelectSubCategory = subTable;
                                            updateCategoryUI();
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                        if (mQueryCommonCategoryThread == null && mCategoryManageThread == null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {

            }
        }, MyApp.getCurrUserAccounts(), mCurrAccountsType);

        mQueryCommonCategoryThread = new QueryCommonCategoryThread(getContext(), new QueryCommonCategoryThread.CallBack() {
            @Override
            public void onTaskDone(final List<SubCategoryTable> subCategoryList) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mQueryCommonCategoryThread = null;
                        // The cache is stored even when the activity is finishing.
                        mCacheSubCategoryList = subCategoryList;
                        if (mActivity.isFinishing()) return;
                        if (mQueryCommonCategoryThread == null && mCategoryManageThread == null) {
                            loadingDialog.dismiss();
                        }
                        // A new entry prefers the category carried by the voice bean, when it is of
                        // this page's type. Otherwise it takes the first common category. With
                        // neither, nothing is selected and saving asks for a category.
                        if (mCurrMode == WriteAccountsActivity.MODE_WRITE) {
                            // Objects.equals compares the voice bean's type with the page type, so
                            // a category of the other type is not taken.
                            if (voiceAccountsBean != null && voiceAccountsBean.getSubCategory() != null && Objects.equals(voiceAccountsBean.getSubCategory().getAccountsType(), mCurrAccountsType)) {
                                mSelectSubCategory = voiceAccountsBean.getSubCategory();
                                updateCategoryUI();
                            } else if (!mCacheSubCategoryList.isEmpty()) {
                                mSelectSubCategory = mCacheSubCategoryList.get(0);
                                updateCategoryUI();
                            }
                        }

                    }
                });
            }

            @Override
            public void onTaskStarted() {

            }
        }, MyApp.getCurrUserAccounts(), mCurrAccountsType);


        // Both threads start together, and neither callback depends on the other finishing first.
        mCategoryManageThread.start();
        mQueryCommonCategoryThread.start();
    }

    /**
     * Saves the new sub category and posts an ADD event. Because this page is resumed when the
     * event arrives, onChangeCategoryTable ignores it, and AddCategoryDialog updates the caches
     * itself.
     */
    private void saveSubCategory(SubCategoryTable subCategoryTable) {
        logEvent("UM_EVENT_ADD_CATEGORY_DIALOG");
        subCategoryTable.saveSubCategory();
        EventBus.getDefault().post(new ChangeCategoryTableEvent(ChangeCategoryTableEvent.TYPE_ADD));
    }

    /**
     * Writes the row and posts an ADD event in write mode or UPDATE in update mode, with the entry
     * timestamp. A page started from voice also posts WriteAccountsDoneEvent.
     */
    public void saveAccounts(AccountsTable accountsTable) {
        MyAppUtils.saveAccounts(accountsTable);
        EventBus.getDefault().post(new ChangeAccountsTableEvent(mCurrMode == WriteAccountsActivity.MODE_WRITE ? ChangeAccountsTableEvent.TYPE_ADD : ChangeAccountsTableEvent.TYPE_UPDATE, accountsTable.getAccountsTs()));
        if (voiceAccountsBean != null) {
            EventBus.getDefault().post(new WriteAccountsDoneEvent(WriteAccountsDoneEvent.VOICE_TYPE));
        }
    }

    /**
     * The count is raised on the same object the caches hold, so they see the new value at once;
     * for example 4 becomes 5 and is then stored.
     */
    public void updateSubCount(SubCategoryTable subCategoryTable) {
        subCategoryTable.setCount(subCategoryTable.getCount() + 1);
        subCategoryTable.updateSubCategoryCount();
        EventBus.getDefault().post(new ChangeCategoryTableEvent(ChangeCategoryTableEvent.TYPE_UPDATE_SUB_COUNT));
    }

    /**
     * True before the category thread returns, and also when the user has no main categories.
     */
    public boolean categoryDataIsEmpty() {
        return mCacheM2sData == null || mCacheM2sData.isEmpty();
    }

    //添加分类dialog
    private class AddCategoryDialog extends Dialog implements View.OnClickListener {
        /**
         * Main category that the new sub goes under, read from the main wheel when the dialog is
         * built and fixed for the dialog's life.
         */
        private String mMainName;

        /**
         * The wheels and the name map come from the open picker by reference, so the updates made
         * here show up in the picker immediately.
         */
        private WheelView<String> mMainWheelView;
        private WheelView<String> mSubWheelView;
        private HashMap<String, List<String>> mName2SubWheelViewData;

        public AddCategoryDialog(Context context, WheelView<String> mainWheelView, WheelView<String> subWheelView, HashMap<String, List<String>> wheelViewData) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_add_category);
            // The back key does not cancel this dialog, but a touch outside it does.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            this.mMainWheelView = mainWheelView;
            this.mSubWheelView = subWheelView;
            this.mName2SubWheelViewData = wheelViewData;
            mMainName = mainWheelView.getSelectionItem();
            initView();
        }

        private void initView() {
            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
            ((TextView) findViewById(R.id.main_name)).setText(mMainName);
        }

        @Override
        public void onClick(View v) {
            if (v == null) return;
            // Fast repeat clicks are dropped, so one tap cannot save the same category twice.
            if (Utils.isFastClick()) return;
            switch (v.getId()) {
                case R.id.btn_right:
                    // Checks run in order: not empty, at most 6 characters, not on
                    // Config.CATEGORY_NAME_BLACKLIST, within MyAppUtils' limit, and not already
                    // used under this main category.
                    String subName = ((EditText) findViewById(R.id.sub_name)).getText().toString();
                    if (TextUtils.isEmpty(subName)) {
                        Utils.showToast(getContext(), "请输入分类名");
                        return;
                    }
                    if (subName.length() > 6) {
                        Utils.showToast(getContext(), "分类名不能超过6个字");
                        return;
                    }
                    for (String name : Config.CATEGORY_NAME_BLACKLIST) {
                        if (name.equals(subName)) {
                            Utils.showToast(getContext(), "分类名不合法");
                            return;
                        }
                    }
                    // Returns without a toast here; any message has to come from MyAppUtils.
                    if (MyAppUtils.overSubCategoryLimitCount(mName2SubWheelViewData.get(mMainName))) return;
                    if (mName2SubWheelViewData.get(mMainName).contains(subName)) {
                        Utils.showToast(getContext(), "分类名已存在");
                        return;
                    }
                    // The new sub uses the current time as its creation time and the icon key
                    // "category_more", and takes this page's type.
                    final SubCategoryTable subCategoryTable = new SubCategoryTable();
                    subCategoryTable.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
                    subCategoryTable.setCreateTs(System.currentTimeMillis());
                    subCategoryTable.setIcon("category_more");
                    subCategoryTable.setAccountsType(mCurrAccountsType);
                    subCategoryTable.setMainName(mMainName);
                    subCategoryTable.setName(subName);

                    LoadingActivityTask.start(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            saveSubCategory(subCategoryTable);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // The new sub is added to the cached tree so that the wheel listener
                            // can find it by name.
                            for (MainCategoryTable mainTable : mCacheM2sData.keySet()) {
                                if (mainTable.getName().equals(mMainName)) {
                                    mCacheM2sData.get(mainTable).add(subCategoryTable);
                                    break;
                                }
                            }
                            // remove("") is true only when the list held just the placeholder,
                            // meaning the main had no subs. For example [""] becomes [] and then
                            // the single new name at index 0.
                            boolean placeholderRemoved = mName2SubWheelViewData.get(mMainName).remove("");
                            mName2SubWheelViewData.get(mMainName).add(subName);
                            mSubWheelView.setWheelData(mName2SubWheelViewData.get(mMainName));
                            // The sub wheel is moved to the last index, which is the new name.
                            mSubWheelView.setSelection(mName2SubWheelViewData.get(mMainName).size() - 1);
                            // The joined data is passed again so the linked wheels use the updated
                            // list.
                            mMainWheelView.joinDatas(mName2SubWheelViewData);
                            if (placeholderRemoved) {//原来只有空占位项时需要刷新分类显示
                                mSelectSubCategory = subCategoryTable;
                                updateCategoryUI();
                            }
                            dismiss();
                        }
                    }, SyncDataLock.class);
                    break;
                case R.id.btn_left:
                    dismiss();
                    break;
            }

        }
    }

    //选择分类dialog
    private class AccountsCategoryDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        /**
         * Type the picker was opened for; checkFragment compares it with the page the activity is
         * showing.
         */
        private int mAccountsType;
        private Window mDialogWindow;
        private TagAdapter<SubCategoryTable> mTagAdapter;
        private LayoutInflater mInflater;
        private TagFlowLayout mTagLayout;
        private WheelView<String> mSubWheelView;
        private WheelView<String> mMainWheelView;
        /**
         * Main name mapped to its sub names; a main with no subs holds a single "" placeholder.
         */
        private HashMap<String, List<String>> mName2SubWheelViewData;
        private View mAddCategoryTv;
        private View mCommonCategoryTv;
        /**
         * The tag adapter's own list, filled by initData with a copy of the common categories.
         */
        private List<SubCategoryTable> mCategoryList = new ArrayList<>();
        /**
         * Main category names in the tree's order, used for the main wheel and for looking up an
         * index by name.
         */
        private List<String> mCategoryWheelListData;

        public AccountsCategoryDialog(Context context, int accountsType) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_accounts_category);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);
            mDialogWindow = getWindow();
            mDialogWindow.setGravity(Gravity.BOTTOM);
            mDialogWindow.setWindowAnimations(R.style.cart_dailog_anim);
            WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Height is the screen height minus the navigation and status bar heights; for example
            // 2000 - 120 - 60 gives a 1820 px window.
            lp.height = getContext().getResources().getDisplayMetrics().heightPixels - Utils.getNavBarHeight(getContext()) - Utils.getStatusBarHeight(context);
            mDialogWindow.setAttributes(lp);

            mAccountsType = accountsType;
            mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // initView creates the adapter that initData then notifies, so this order must stay.
            initView();
            initData();
        }

        private void initView() {
            findViewById(R.id.close).setOnClickListener(this);
            findViewById(R.id.filling_view).setOnClickListener(this);
            mCommonCategoryTv = findViewById(R.id.common_category);
            mTagLayout = findViewById(R.id.tag_layout);
            // At most two lines of common-category tags are shown.
            mTagLayout.setMaxLine(2);
            mTagAdapter = new TagAdapter<SubCategoryTable>(mCategoryList) {
                @Override
                public View getView(FlowLayout parent, int position, SubCategoryTable bean) {
                    TextView tv = (TextView) mInflater.inflate(R.layout.text_view_category, parent, false);
                    tv.setText(bean.getName());
                    return tv;
                }
            };
            mTagLayout.setAdapter(mTagAdapter);
            mTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // A tap on a picker that does not match the current page only closes it and
                    // changes nothing.
                    if (!checkFragment()) {
                        dismiss();
                        return true;
                    }
                    mSelectSubCategory = mCategoryList.get(position);
                    updateCategoryUI();
                    dismiss();
                    return true;
                }
            });

            mAddCategoryTv = findViewById(R.id.add_category);
            mAddCategoryTv.setOnClickListener(this);
            initWheel();
        }

        private void initData() {
            mCategoryList.clear();
            // Requires the common-category query to have returned. An empty list hides both the
            // tag title and the tag layout.
            mCategoryList.addAll(mCacheSubCategoryList);
            if (mCategoryList.isEmpty()) {
                mCommonCategoryTv.setVisibility(View.GONE);
                mTagLayout.setVisibility(View.GONE);
            } else {
                mCommonCategoryTv.setVisibility(View.VISIBLE);
                mTagLayout.setVisibility(View.VISIBLE);
                mTagAdapter.notifyDataChanged();
            }
        }

        // 当前页面的收支类型与对话框的类型一致时才有效
        private boolean checkFragment() {
            // Update mode always passes. In write mode, the out-type page accepts only
            // TITLE_OUT_TYPE and any other page only TITLE_IN_TYPE; for example an in-type picker
            // over the out page fails.
            if (mCurrMode == WriteAccountsActivity.MODE_UPDATE) return true;
            if (((WriteAccountsActivity) mActivity).getCurrentPageIndex() == WriteAccountsActivity.PAGE_INDEX_OUT) {
                if (mAccountsType != TITLE_OUT_TYPE) {
                    return false;
                }
            } else {
                if (mAccountsType != TITLE_IN_TYPE) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns false without setting up the wheels when there are no main categories. Otherwise
         * it fills both wheels and then links them, either at once or after moving to the current
         * selection.
         */
        private boolean initWheel() {
            mCategoryWheelListData = createMainCategoryList();
            if (mCategoryWheelListData.size() == 0) {
                return false;
            }
            mName2SubWheelViewData = createSubCategoryList();
            WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();
            wheelViewStyle.textColor = Color.parseColor("#ffc6c6c6");
            wheelViewStyle.selectedTextSize = 15;
            wheelViewStyle.textSize = 12;
            wheelViewStyle.selectedTextColor = getResources().getColor(R.color.qx_text_color);

            mMainWheelView = findViewById(R.id.main_wheelview);
            mMainWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
            mMainWheelView.setSkin(WheelView.Skin.None);
            mMainWheelView.setWheelSize(5);
            mMainWheelView.setWheelData(mCategoryWheelListData);
            mMainWheelView.setStyle(wheelViewStyle);

            mSubWheelView = findViewById(R.id.sub_wheelview);
            mSubWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
            mSubWheelView.setSkin(WheelView.Skin.None);
            mSubWheelView.setWheelSize(5);
            // The sub wheel starts with the subs of whatever the main wheel currently shows.
            mSubWheelView.setWheelData(mName2SubWheelViewData.get(mCategoryWheelListData.get(mMainWheelView.getSelection())));
            mSubWheelView.setStyle(wheelViewStyle);

            // With no selection the wheels are linked and the listener is added straight away.
            // With a selection, positioning waits for both views to post, so they have been laid
            // out first.
            if (mSelectSubCategory == null) {
                mMainWheelView.join(mSubWheelView);
                mMainWheelView.joinDatas(mName2SubWheelViewData);
                setWheelListener();
            } else {
                mMainWheelView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSubWheelView.post(new Runnable() {
                            @Override
                            public void run() {
                                ReflectUtils mainWheelReflect = ReflectUtils.reflect(mMainWheelView);
                                int mainIdx = mCategoryWheelListData.indexOf(mSelectSubCategory.getMainName());
                                // Index -1 means the selected main name is not on the wheel, and
                                // nothing below runs.
                                if (mainIdx < 0) return;
                                if (mainIdx >= mCategoryWheelListData.size()) return;
                                // Reflection writes the WheelView field mSelection and calls
                                // getRealPosition, setSelectionFromTop and refreshCurrentPosition
                                // by name, so this depends on those private names in the library.
                                mainWheelReflect.field("mSelection", mainIdx);
                                int currentRealPosition = mainWheelReflect.method("getRealPosition", mainIdx).get();
                                mainWheelReflect.method("setSelectionFromTop", currentRealPosition, 0);
                                mainWheelReflect.method("refreshCurrentPosition", false);

                                String mainSelection = mCategoryWheelListData.get(mainIdx);
                                mSubWheelView.setWheelData(mName2SubWheelViewData.get(mainSelection));

                                ReflectUtils subWheelReflect = ReflectUtils.reflect(mSubWheelView);
                                int subIdx = mName2SubWheelViewData.get(mainSelection).indexOf(mSelectSubCategory.getName());
                                subWheelReflect.field("mSelection", subIdx);
                                subWheelReflect.method("setSelectionFromTop", (int) subWheelReflect.method("getRealPosition", subIdx).get(), 0);
                                subWheelReflect.method("refreshCurrentPosition", false);

                                // The add button's visibility follows the restored sub position.
                                updateAddCategoryUI(subIdx);
                                // Linking and the listener are added only after 500 ms, so the
                                // positioning above runs while no selection listener is attached.
                                mSubWheelView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMainWheelView.join(mSubWheelView);
                                        mMainWheelView.joinDatas(mName2SubWheelViewData);
                                        setWheelListener();
                                    }
                                }, 500);


                            }
                        });
                    }
                });
            }
            return true;
        }

        /**
         * Shows the add button only near the end of the sub list; with a count of 5, position 3
         * gives 2 and shows it, and position 2 gives 3 and hides it.
         */
        private void updateAddCategoryUI(int position) {
            mAddCategoryTv.setVisibility(mSubWheelView.getWheelCount() - position < 3 ? View.VISIBLE : View.INVISIBLE);
        }

        private void setWheelListener() {

            mSubWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
                @Override
                public void onItemSelected(int position, String subName) {
                    // As with tag taps, a picker of the wrong type closes instead of selecting.
                    if (!checkFragment()) {
                        dismiss();
                        return;
                    }
                    String mainName;
                    // A real name is matched to the SubCategoryTable under the main wheel's
                    // current selection. The "" placeholder clears the selection, so saving will
                    // ask for a category.
                    if (!TextUtils.isEmpty(subName)) {
                        mainName = mMainWheelView.getSelectionItem();
                        for (MainCategoryTable mainTable : mCacheM2sData.keySet()) {
                            if (!mainTable.getName().equals(mainName)) continue;
                            List<SubCategoryTable> subList = mCacheM2sData.get(mainTable);
                            for (SubCategoryTable subCategoryTable : subList) {
                                if (!subCategoryTable.getName().equals(subName)) continue;
                                mSelectSubCategory = subCategoryTable;
                                updateCategoryUI();
                                break;
                            }
                            // The search stops at the first main with a matching name, whether or
                            // not the sub was found.
                            break;
                        }

                    } else {
                        mSelectSubCategory = null;
                        updateCategoryUI();
                    }
                    updateAddCategoryUI(position);
                }
            });
        }


        /**
         * The order follows the LinkedHashMap's insertion order, which is also the order of the
         * sub lists.
         */
        private List<String> createMainCategoryList() {
            List<String> results = new ArrayList<>();
            for (MainCategoryTable mainTable : mCacheM2sData.keySet()) {
                results.add(mainTable.getName());
            }
            return results;
        }

        private HashMap<String, List<String>> createSubCategoryList() {
            HashMap<String, List<String>> results = new HashMap<>();
            for (MainCategoryTable mainTable : mCacheM2sData.keySet()) {
                List<SubCategoryTable> subList = mCacheM2sData.get(mainTable);
                List<String> names = new ArrayList<>();
                for (SubCategoryTable sub : subList) {
                    names.add(sub.getName());
                }
                if (names.isEmpty()) names.add("");//没有子分类时用空串占位
                // Keyed by main name, so a main name that appears twice keeps only the last list.
                results.put(mainTable.getName(), names);
            }
            return results;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every non-UP key event is consumed. On UP, back closes the picker and other keys
            // pass through; this replaces cancel, which is off.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }


        @Override
        public void onClick(View v) {
            // The close button and the filling area both dismiss the picker. Add opens
            // AddCategoryDialog sharing this picker's wheels and map, unless the activity is
            // finishing.
            if (v == null) return;
            if (Utils.isFastClick()) return;
            switch (v.getId()) {
                case R.id.close:
                case R.id.filling_view:
                    dismiss();
                    break;
                case R.id.add_category:
                    AddCategoryDialog dialog = new AddCategoryDialog(getContext(), mMainWheelView, mSubWheelView, mName2SubWheelViewData);
                    if (!mActivity.isFinishing()) {
                        dialog.show();
                    }
                    break;
            }

        }
    }
}
