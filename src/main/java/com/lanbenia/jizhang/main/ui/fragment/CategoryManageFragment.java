/*
 * Lists and edits the categories of one accounts type in the current book. loadData fetches a
 * main-to-sub map on a CategoryManageThread and stores it in mM2sData on the UI thread. updateRows
 * then flattens that map into mRows, which the adapter binds through bindRow. Each add, rename or
 * delete first checks the name with checkName and a same-name lookup, then runs its write through
 * change, which posts a ChangeCategoryTableEvent and reloads. mManageType is copied into every row
 * when the rows are built, so switching mode must rebuild mRows.
 */
package com.lanbenia.jizhang.main.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenia.jizhang.BaseFragment;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.ChangeCategoryTableEvent;
import com.lanbenia.jizhang.main.data.model.CategoryManage;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.thread.CategoryManageThread;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.dialog.ConfirmDialog;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.LoadingActivityTask;
import com.lanbenia.jizhang.util.UUIDUtils;
import com.lanbenia.jizhang.util.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The main categories of one type (0 expense, 1 income) of the current book, each followed by its sub
 * categories. In edit mode every row can be renamed or deleted, and each main category gets an "add a sub
 * category" row.
 */
public class CategoryManageFragment extends BaseFragment {
    /**
     * Argument key for the accounts type, read back in onCreate.
     */
    private static final String ACCOUNTS_TYPE = "ACCOUNTS_TYPE";

    /**
     * Copied from the arguments in onCreate and passed to every lookup, save and load, so the page
     * only ever deals with one type.
     */
    private int mAccountsType;
    /**
     * CategoryManage.TYPE_READ (0) or TYPE_EDIT (1); a plain field, read before the page is attached.
     */
    private int mManageType = CategoryManage.TYPE_READ;
    /**
     * Keeps the loader's key order, so rows follow that order. It is only replaced whole by a
     * finished load and never edited in place.
     */
    private LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> mM2sData = new LinkedHashMap<>();
    /**
     * The flat list the adapter shows: for each main category a title row, one row per sub
     * category, and in edit mode an add row.
     */
    private final List<CategoryManage> mRows = new ArrayList<>();
    /**
     * Null until onCreateView, so updateRows can run earlier without notifying.
     */
    private BaseAdapter mAdapter;

    public static CategoryManageFragment newInstance(int accountsType) {
        CategoryManageFragment fragment = new CategoryManageFragment();
        Bundle args = new Bundle();
        args.putInt(ACCOUNTS_TYPE, accountsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountsType = getArguments().getInt(ACCOUNTS_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_category_manage, container, false);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mRows.size();
            }

            @Override
            public CategoryManage getItem(int position) {
                return mRows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mRows.get(position).local_id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row kind uses the same layout, so a recycled view is rebound in full by
                // bindRow, including visibility and listeners.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category_manage, parent, false);
                }
                bindRow(convertView, getItem(position));
                return convertView;
            }
        };
        listView.setAdapter(mAdapter);
        // Each new view starts a fresh load; rows from the previous load stay on screen until it
        // finishes.
        loadData();
        return listView;
    }

    public int getManageType() {
        return mManageType;
    }

    /**
     * Switches between reading and editing and returns the new type.
     */
    public int changeManageUI() {
        // Toggles the mode, then rebuilds rows, because each row holds its own copy of the mode in
        // layout_type.
        mManageType = mManageType == CategoryManage.TYPE_READ ? CategoryManage.TYPE_EDIT : CategoryManage.TYPE_READ;
        updateRows();
        return mManageType;
    }

    public void showAddMainCategoryDialog() {
        showNameDialog("添加主分类", "", new NameAction() {
            @Override
            public boolean onName(final String name) {
                // The limit is checked against the main categories as last loaded; returning false
                // keeps the dialog open.
                if (MyAppUtils.overMainCategoryLimitCount(mM2sData.keySet())) return false;
                final MainCategoryTable mainTable = new MainCategoryTable();
                // The UUID is made before the lookup so the lookup gets the new category's own id;
                // a match for this name in the book and type blocks the save.
                mainTable.setUUID(UUIDUtils.gen());
                if (MainCategoryTable.getOtherSameNameMainCategory(book(), mainTable.getUUID(), mAccountsType, name) != null) {
                    Utils.showToast(getContext(), "分类名已存在");
                    return false;
                }
                mainTable.setAccountsUUID(book().getUUID());
                mainTable.setName(name);
                mainTable.setIcon("category_more");
                mainTable.setAccountsType(mAccountsType);
                mainTable.setCreateTs(System.currentTimeMillis());
                // Returning true closes the dialog; change does the write and the reload.
                change(new Runnable() {
                    @Override
                    public void run() {
                        mainTable.saveMainCategory();
                    }
                }, ChangeCategoryTableEvent.TYPE_ADD);
                return true;
            }
        });
    }

    private void showAddSubCategoryDialog(final MainCategoryTable mainTable) {
        showNameDialog("添加子分类到" + mainTable.getName(), "", new NameAction() {
            @Override
            public boolean onName(String name) {
                // The limit is counted over this main category's sub categories as last loaded.
                if (MyAppUtils.overSubCategoryLimitCount(mM2sData.get(mainTable))) return false;
                final SubCategoryTable subTable = new SubCategoryTable();
                subTable.setUUID(UUIDUtils.gen());
                // The lookup also gets the parent's name, and the new row is tied to its parent by
                // that name through setMainName, not by UUID.
                if (SubCategoryTable.getOtherSameNameSubCategory(book(), subTable.getUUID(), mAccountsType, mainTable.getName(), name) != null) {
                    Utils.showToast(getContext(), "分类名已存在");
                    return false;
                }
                subTable.setAccountsUUID(book().getUUID());
                subTable.setCreateTs(System.currentTimeMillis());
                subTable.setIcon("category_more");
                subTable.setAccountsType(mAccountsType);
                subTable.setMainName(mainTable.getName());
                subTable.setName(name);
                change(new Runnable() {
                    @Override
                    public void run() {
                        subTable.saveSubCategory();
                    }
                }, ChangeCategoryTableEvent.TYPE_ADD);
                return true;
            }
        });
    }

    private void showRenameDialog(final CategoryManage row) {
        // The dialog opens with the current name. Title rows are checked against main categories
        // and other rows against sub categories of the same main name, each passing the row's own
        // UUID.
        showNameDialog("修改分类名", row.getCategoryName(), new NameAction() {
            @Override
            public boolean onName(final String name) {
                boolean same;
                if (row.LAYOUT_MODE == CategoryManage.LAYOUT_TITLE) {
                    same = MainCategoryTable.getOtherSameNameMainCategory(book(), row.mainCategory.getUUID(), mAccountsType, name) != null;
                } else {
                    same = SubCategoryTable.getOtherSameNameSubCategory(book(), row.subCategoryTable.getUUID(), mAccountsType, row.subCategoryTable.getMainName(), name) != null;
                }
                if (same) {
                    Utils.showToast(getContext(), "分类名已存在");
                    return false;
                }
                change(new Runnable() {
                    @Override
                    public void run() {
                        // The branch is taken again inside the write, on the row captured when the
                        // dialog opened.
                        if (row.LAYOUT_MODE == CategoryManage.LAYOUT_TITLE) {
                            row.mainCategory.updateMainCategoryName(name);
                        } else {
                            row.subCategoryTable.updateSubCategoryName(name);
                        }
                    }
                }, ChangeCategoryTableEvent.TYPE_UPDATE);
                return true;
            }
        });
    }

    private void showDeleteDialog(final CategoryManage row) {
        // The confirm dialog's cancel button only dismisses it; its positive button is wired
        // below.
        final ConfirmDialog dialog = new ConfirmDialog(getContext(), "确定删除“" + row.getCategoryName() + "”？其下的账目将变为未分类");
        dialog.getPositiveButton().setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // The dialog closes before the write starts, so it does not stay open over the
                // loading task.
                dialog.dismiss();
                change(new Runnable() {
                    @Override
                    public void run() {
                        if (row.LAYOUT_MODE == CategoryManage.LAYOUT_TITLE) {
                            row.mainCategory.delete();
                        } else {
                            row.subCategoryTable.delete();
                        }
                    }
                }, ChangeCategoryTableEvent.TYPE_DELETE);
            }
        });
        Utils.showDialog(dialog);
    }

    private interface NameAction {
        /**
         * Called with a name that passed the common checks; false keeps the dialog open.
         */
        boolean onName(String name);
    }

    /**
     * Builds a two-button name dialog. Cancel dismisses it. Done passes the text through checkName
     * and then action, and closes only when both return true. Because && stops early, action never
     * runs for a name that checkName rejects.
     */
    private void showNameDialog(String title, String name, final NameAction action) {
        final Dialog dialog = new Dialog(getContext(), R.style.BaseDialog);
        dialog.setContentView(R.layout.dialog_category_name);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        final EditText nameEt = dialog.findViewById(R.id.et_name);
        nameEt.setText(name);
        dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_right).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                // The text is taken as typed, untrimmed, so leading or trailing spaces count
                // toward the length and the blacklist match.
                String newName = nameEt.getText().toString();
                if (checkName(newName) && action.onName(newName)) {
                    dialog.dismiss();
                }
            }
        });
        Utils.showDialog(dialog);
    }

    /**
     * Each failing rule shows its own toast; the first one to fail decides the result.
     */
    private boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            Utils.showToast(getContext(), "请输入分类名");
            return false;
        }
        // length counts UTF-16 units: a name of six Chinese characters is 6 and passes, seven
        // fails.
        if (name.length() > 6) {
            Utils.showToast(getContext(), "分类名不能超过6个字");
            return false;
        }
        // An exact, case-sensitive match against each listed name.
        for (String blackName : Config.CATEGORY_NAME_BLACKLIST) {
            if (blackName.equals(name)) {
                Utils.showToast(getContext(), "分类名不合法");
                return false;
            }
        }
        return true;
    }

    /**
     * Writes under SyncDataLock, tells other pages, then shows the categories again.
     */
    private void change(final Runnable write, final int eventType) {
        // The first runnable writes and then posts the event; the second reloads this page.
        // Posting after the write means pages that reload on ChangeCategoryTableEvent, such as the
        // stat pages, already see the change.
        LoadingActivityTask.start(mActivity, new Runnable() {
            @Override
            public void run() {
                write.run();
                EventBus.getDefault().post(new ChangeCategoryTableEvent(eventType));
            }
        }, new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, SyncDataLock.class);
    }

    /**
     * Read fresh on each call, so after a book switch the next check, save or load uses the new
     * book.
     */
    private UserAccountsTable book() {
        return MyApp.getCurrUserAccounts();
    }

    /**
     * The callback moves to the UI thread before replacing mM2sData and rebuilding, since the
     * adapter reads mRows there.
     */
    private void loadData() {
        new CategoryManageThread(getContext(), new CategoryManageThread.CallBack() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(final LinkedHashMap<MainCategoryTable, List<SubCategoryTable>> allData) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mM2sData = allData;
                        updateRows();
                    }
                });
            }
        }, book(), mAccountsType).start();
    }

    /**
     * Rebuilds mRows from scratch. Example: main A with subs a1 and a2, and main B with none,
     * gives A, a1, a2, B in read mode. In edit mode it gives A, a1, a2, add-to-A, B, add-to-B.
     */
    private void updateRows() {
        mRows.clear();
        for (MainCategoryTable mainTable : mM2sData.keySet()) {
            mRows.add(row(CategoryManage.LAYOUT_TITLE, mainTable, null));
            for (SubCategoryTable subTable : mM2sData.get(mainTable)) {
                mRows.add(row(CategoryManage.LAYOUT_ITEM_1, mainTable, subTable));
            }
            if (mManageType == CategoryManage.TYPE_EDIT) {
                mRows.add(row(CategoryManage.LAYOUT_ITEM_2, mainTable, null));
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stamps the current mode on the row; the sub table is null for title and add rows.
     */
    private CategoryManage row(int layoutMode, MainCategoryTable mainTable, SubCategoryTable subTable) {
        CategoryManage row = new CategoryManage();
        row.LAYOUT_MODE = layoutMode;
        row.layout_type = mManageType;
        row.mainCategory = mainTable;
        row.subCategoryTable = subTable;
        return row;
    }

    /**
     * Main categories stand out (bold, shaded); sub rows are indented; the rename and delete buttons show
     * in edit mode.
     */
    private void bindRow(View view, final CategoryManage row) {
        boolean title = row.LAYOUT_MODE == CategoryManage.LAYOUT_TITLE;
        boolean addRow = row.LAYOUT_MODE == CategoryManage.LAYOUT_ITEM_2;
        // At density 2, title rows get 32 px of left padding, sub and add rows 96 px, and every
        // row 16 px on the right.
        view.setPadding(dp(title ? 16 : 48), 0, dp(8), 0);
        view.setBackgroundColor(title ? Color.parseColor("#FFF2F2F2") : Color.WHITE);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(row.getCategoryIcon(view.getContext()));
        TextView nameTv = view.findViewById(R.id.tv_name);
        // Add rows keep the main category in row.mainCategory but show fixed text.
        nameTv.setText(addRow ? "添加子分类" : row.getCategoryName());
        nameTv.setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
        // Rename and delete show only on title and sub rows that were built in edit mode.
        int editVisibility = row.layout_type == CategoryManage.TYPE_EDIT && !addRow ? View.VISIBLE : View.GONE;
        View renameView = view.findViewById(R.id.tv_rename);
        View deleteView = view.findViewById(R.id.tv_delete);
        renameView.setVisibility(editVisibility);
        deleteView.setVisibility(editVisibility);
        // Listeners are set on every bind, even while hidden, so a recycled view never keeps a
        // previous row's target.
        renameView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                showRenameDialog(row);
            }
        });
        deleteView.setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                showDeleteDialog(row);
            }
        });
        // Only add rows react to a tap on the row; other rows get a null listener and are made
        // non-clickable.
        view.setOnClickListener(addRow ? new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                showAddSubCategoryDialog(row.mainCategory);
            }
        } : null);
        view.setClickable(addRow);
    }

    /**
     * The result is cut toward zero: 48 at density 1.5 gives 72, and 8 at 2.75 gives 22.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
