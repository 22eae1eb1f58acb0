/*
 * Drives CategoryManageActivity under Robolectric, with one fragment per accounts type, each
 * showing its categories in a ListView. open starts the screen for a type and waits for a seeded
 * category. row and list find a row by its shown name, and enterName fills and confirms the name
 * dialog. The tests then check both the rows and the tables. Taps and waits come from
 * WriteAccountsTest, and each test starts from DataCoreTest.freshApp.
 */
package com.lanbenia.jizhang;

import static com.lanbenia.jizhang.WriteAccountsTest.tap;
import static com.lanbenia.jizhang.WriteAccountsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.ui.activity.CategoryManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Category management driven as a user would: tabs, manage mode, adding, renaming and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryManageTest {

    /**
     * The current book after the reset, used to look up the tables the screen writes.
     */
    private UserAccountsTable book;
    private CategoryManageActivity activity;
    /**
     * Kept so a test can recreate the activity and take the new instance.
     */
    private ActivityController<CategoryManageActivity> controller;

    @Before
    public void setUp() throws Exception {
        DataCoreTest.freshApp();
        book = MyApp.getCurrUserAccounts();
    }

    private void open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryManageActivity.class)
                .putExtra(CategoryManageActivity.ACCOUNTS_TYPE, type);
        controller = Robolectric.buildActivity(CategoryManageActivity.class, intent).setup();
        activity = controller.get();
        // The screen is ready once a seeded name shows: 餐饮 for expenses (type 0), 工资 for income
        // (type 1).
        waitFor(() -> row(type, type == 0 ? "餐饮" : "工资") != null);
    }

    /** A freshly bound row of the type's list whose name is the given one, or null. */
    private View row(int type, String name) {
        ListView list = list(type);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build and bind a new row from its
            // current data, so earlier renames or deletes cannot linger in a reused view.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        return null;
    }

    private ListView list(int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The fragment is matched by its ACCOUNTS_TYPE argument, and its root view is taken as
            // the ListView.
            if (f.getArguments().getInt("ACCOUNTS_TYPE") == type) return (ListView) f.getView();
        }
        return null;
    }

    /** Types the name into the open name dialog and taps OK; returns the dialog. */
    private Dialog enterName(String name) {
        // The latest dialog is the name dialog the previous tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        tap(dialog.findViewById(R.id.btn_right));
        return dialog;
    }

    private String actionText() {
        return ((TextView) activity.findViewById(R.id.action_bar_right_tv)).getText().toString();
    }

    @Test
    public void tabsAndTheManageToggle() {
        open(1);
        assertTrue(activity.findViewById(R.id.tab_btn_in).isSelected());
        // Outside manage mode the action label reads 管理 and rows hide their rename control.
        assertEquals("管理", actionText());
        assertEquals(View.GONE, row(1, "工资").findViewById(R.id.tv_rename).getVisibility());

        tap(activity.findViewById(R.id.action_bar_right));
        assertEquals("完成", actionText());
        assertEquals(View.VISIBLE, row(1, "工资").findViewById(R.id.tv_delete).getVisibility());
        // Manage mode shows delete controls and adds a 添加子分类 row for adding sub categories.
        assertNotNull(row(1, "添加子分类"));

        tap(activity.findViewById(R.id.tab_btn_out));
        assertTrue(activity.findViewById(R.id.tab_btn_out).isSelected());
        // Switching tabs drops manage mode again.
        assertEquals("管理", actionText());
    }

    @Test
    public void theManageToggleReachesTheShownPageAfterTheScreenIsRecreated() {
        open(1);
        // Recreating replaces the activity, so the field must point at the new instance before
        // tapping.
        activity = controller.recreate().get();
        waitFor(() -> row(1, "工资") != null);
        tap(activity.findViewById(R.id.action_bar_right));
        assertEquals("完成", actionText());
        assertEquals(View.VISIBLE, row(1, "工资").findViewById(R.id.tv_delete).getVisibility());
    }

    @Test
    public void addingAMainCategoryRefusesBadNames() {
        open(0);
        tap(activity.findViewById(R.id.add_category));
        // Each pair is a refused name and the toast it must raise: an empty name, seven characters
        // against a limit of six, the reserved 未分类, and an existing name.
        String[][] refused = {{"", "请输入分类名"}, {"一二三四五六七", "分类名不能超过6个字"},
                {"未分类", "分类名不合法"}, {"餐饮", "分类名已存在"}};
        for (String[] name : refused) {
            Dialog dialog = enterName(name[0]);
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            // A refused name keeps the dialog open, so the next try reuses it.
            assertTrue(dialog.isShowing());
        }
        Dialog dialog = enterName("宠物");
        waitFor(() -> row(0, "宠物") != null);
        assertFalse(dialog.isShowing());
        assertNotNull(MainCategoryTable.getMainCategory(book, 0, "宠物"));
    }

    @Test
    public void renamingAMainCategoryMovesItsSubsAndEntries() {
        // An entry dated 0 under 餐饮/午餐, to check that the rename reaches it.
        AccountsTable entry = DataCoreTest.entry(0, "餐饮", "午餐", 20, 0);
        open(0);
        tap(activity.findViewById(R.id.action_bar_right));
        tap(row(0, "餐饮").findViewById(R.id.tv_rename));
        enterName("吃饭");
        waitFor(() -> row(0, "吃饭") != null);
        assertEquals("吃饭", AccountsTable.getAllAccounts(book).get(0).getMainCategory());
        assertNotNull(SubCategoryTable.getSubCategory(book, 0, "吃饭", "午餐"));
        assertNull(MainCategoryTable.getMainCategory(book, 0, "餐饮"));
        // The UUID is unchanged after the rename: the entry is changed in place, not replaced by a
        // new one.
        assertEquals(entry.getUUID(), AccountsTable.getAllAccounts(book).get(0).getUUID());
    }

    @Test
    public void subCategoriesAreAddedRenamedAndDeleted() {
        DataCoreTest.entry(0, "娱乐", "电影", 40, 0);
        DataCoreTest.entry(0, "娱乐", "游戏", 6, 0);
        open(0);
        tap(activity.findViewById(R.id.action_bar_right));

        // the "add a sub category" row that follows 娱乐, the last main category
        ListView list = list(0);
        tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        enterName("唱歌");
        waitFor(() -> row(0, "唱歌") != null);
        assertNotNull(SubCategoryTable.getSubCategory(book, 0, "娱乐", "唱歌"));

        tap(row(0, "电影").findViewById(R.id.tv_rename));
        enterName("影院");
        waitFor(() -> row(0, "影院") != null);

        tap(row(0, "游戏").findViewById(R.id.tv_delete));
        // btn_right confirms the delete in the dialog that just opened.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        waitFor(() -> row(0, "游戏") == null);

        for (AccountsTable entry : AccountsTable.getAllAccounts(book)) {
            // The entry priced 40 now carries the renamed 影院, and the entry priced 6 lost its
            // deleted 游戏 sub category and reads as an empty string.
            assertEquals(entry.getPrice() == 40 ? "影院" : "", entry.getSubCategory());
        }
    }
}
