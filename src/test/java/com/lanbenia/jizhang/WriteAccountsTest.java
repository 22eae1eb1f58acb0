/*
 * Drives WriteAccountsActivity through an ActivityController by tapping its views, then checks the
 * saved entries, their sync rows and the sub category use counts in the current book. open builds
 * and sets up the activity, waits until no dialog shows, and returns the view of the page fragment
 * for one accounts type. page finds that fragment again, which is needed after recreate. waitFor
 * and tap advance the main looper, and waitFor also sleeps in real time so background work can
 * finish. lunch makes the entries to edit, and edit passes them to the page as Gson JSON.
 */
package com.lanbenia.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanbenia.jizhang.events.ChangeCategoryTableEvent;
import com.lanbenia.jizhang.main.data.model.VoiceAccountsBean;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.ui.activity.CategoryManageActivity;
import com.lanbenia.jizhang.main.ui.activity.WriteAccountsActivity;
import com.lanbenia.jizhang.main.ui.dialog.DatePickerDialog;
import com.lanbenia.jizhang.util.GsonUtil;
import com.wx.wheelview.widget.WheelView;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The write page driven as a user would: type, pick, save, edit, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteAccountsTest {

    /**
     * The current book after freshApp, from which entries and categories are read.
     */
    private UserAccountsTable book;

    @Before
    public void setUp() throws Exception {
        // Each test starts from DataCoreTest.freshApp, so entries and counts from earlier tests do
        // not carry over.
        DataCoreTest.freshApp();
        book = MyApp.getCurrUserAccounts();
    }

    static void waitFor(BooleanSupplier condition) {
        // A deadline of 5 seconds of wall time; looper time is advanced separately by idle.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs everything posted to the main looper, so results that background work posted
            // back reach the views before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so a condition met on the last pass
            // still succeeds.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // A short real sleep lets work on other threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A tap, after the fast-click interval. */
    static void tap(View view) {
        // 600 ms of looper time pass first, so the page's fast-click guard does not swallow a tap
        // that follows another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick is true only when a click listener ran, so tapping a view without one fails
        // the test.
        assertTrue(view.performClick());
        // Runs what the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean noDialogShowing() {
        // Every dialog Robolectric has seen shown is listed, including dismissed ones, and only
        // those still showing make this false.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) return false;
        }
        return true;
    }

    /**
     * Holds the activity from the last open, and recreate, pause and restart go through it.
     */
    private ActivityController<WriteAccountsActivity> controller;

    /** Opens the write page and returns the view of the page of the given type, once its categories are loaded. */
    private View open(Intent intent, int type) {
        controller = Robolectric.buildActivity(WriteAccountsActivity.class, intent).setup();
        waitFor(WriteAccountsTest::noDialogShowing);
        return page(type);
    }

    private View page(int type) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Page fragments carry their accounts type in CURR_ACCOUNTS_TYPE; these tests use 0
            // for the expense page and 1 for the income page.
            if (f.getArguments().getInt("CURR_ACCOUNTS_TYPE") == type) return f.getView();
        }
        throw new AssertionError("no page of type " + type);
    }

    private Intent write() {
        return new Intent(RuntimeEnvironment.getApplication(), WriteAccountsActivity.class)
                .putExtra(WriteAccountsActivity.EXTRA_ACCOUNTS_TYPE, 0);
    }

    private Intent edit(AccountsTable entry) {
        // Update mode, with the entry handed over as Gson JSON, turns btn_left into the delete
        // button.
        return write().putExtra(WriteAccountsActivity.EXTRA_MODE, WriteAccountsActivity.MODE_UPDATE)
                .putExtra(WriteAccountsActivity.EXTRA_ACCOUNTS_DETAIL, GsonUtil.getGson().toJson(entry));
    }

    /** Taps the category row and returns the sheet (or tip) it opens. */
    private Dialog openSheet(View page) {
        tap(page.findViewById(R.id.category));
        // An extra 200 ms of looper time passes before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowDialog.getLatestDialog();
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static AccountsSyncTable syncRow(AccountsTable entry) {
        // The sync row is found by the entry's local id, and null means none was written.
        List<AccountsSyncTable> rows = MyApp.getDaoSession().getAccountsSyncTableDao().queryRaw("WHERE LOCAL_ID = ?", String.valueOf(entry.getId()));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A saved lunch entry, on a day's start as the page stores it. */
    private static AccountsTable lunch() {
        // clear() zeroes every field, including hour, minute, second and millisecond, so the
        // result is the day's midnight in Config.TIME_ZONE; Calendar months count from 0, so 0 is
        // January.
        Calendar day = Calendar.getInstance(Config.TIME_ZONE);
        day.clear();
        day.set(2024, 0, 15);
        return DataCoreTest.entry(0, "餐饮", "午餐", 25.5, day.getTimeInMillis());
    }

    private SubCategoryTable sub(String main, String name) {
        // A sub category of type 0 in the test's book, found by its main and sub names.
        return SubCategoryTable.getSubCategory(book, 0, main, name);
    }

    /**
     * Main wheel index 1 with its first sub gives 交通-公交 here, and the picked day is stored as that
     * day's midnight. Saving also writes a sync row and raises 公交's use count to 1.
     */
    @Test
    public void typedAmountPickedCategoryAndDayAreSavedWithASyncRow() {
        View page = open(write(), 0);
        ((EditText) page.findViewById(R.id.price_et)).setText("25.5");
        Dialog sheet = openSheet(page);
        WheelView<String> mainWheel = sheet.findViewById(R.id.main_wheelview);
        // Turning the main wheel updates the page's category text at once, without confirming the
        // sheet.
        mainWheel.setSelection(1);
        assertEquals("交通-公交", text(page, R.id.category_tv));

        tap(page.findViewById(R.id.select_time));
        // The date picker is a platform fragment, so it is found through getFragmentManager with
        // the tag time rather than through the support manager.
        DatePickerDialog picker = (DatePickerDialog) controller.get().getFragmentManager().findFragmentByTag("time");
        ((DatePicker) picker.getDialog().findViewById(R.id.date_picker)).updateDate(2024, 0, 15);
        tap(picker.getDialog().findViewById(R.id.btn_right));
        assertEquals("2024年01月15日", text(page, R.id.time_tv));

        tap(page.findViewById(R.id.btn_right));
        waitFor(() -> controller.get().isFinishing());
        List<AccountsTable> all = AccountsTable.getAllAccounts(book);
        assertEquals(1, all.size());
        AccountsTable entry = all.get(0);
        assertEquals("交通", entry.getMainCategory());
        assertEquals("公交", entry.getSubCategory());
        assertEquals(25.5, entry.getPrice(), 0);
        Calendar day = Calendar.getInstance(Config.TIME_ZONE);
        day.clear();
        day.set(2024, 0, 15);
        // The stored time is the picked day's midnight, not the current time of day.
        assertEquals(day.getTimeInMillis(), entry.getAccountsTs().longValue());
        assertNotNull(syncRow(entry));
        assertEquals(1, sub("交通", "公交").getCount().longValue());
    }

    /**
     * After recreate the fragments are new, so page(0) is fetched again, and the title-bar save
     * must act on that new page.
     */
    @Test
    public void theTitleBarSaveReachesTheShownPageAfterTheScreenIsRecreated() {
        open(write(), 0);
        controller.recreate();
        waitFor(WriteAccountsTest::noDialogShowing);
        View page = page(0);
        ((EditText) page.findViewById(R.id.price_et)).setText("12");
        ((WheelView<?>) openSheet(page).findViewById(R.id.main_wheelview)).setSelection(1);
        tap(controller.get().findViewById(R.id.action_bar_right));
        waitFor(() -> controller.get().isFinishing());
        assertEquals("交通", AccountsTable.getAllAccounts(book).get(0).getMainCategory());
    }

    @Test
    public void voiceEntryAndDefaultDayFillThePageOfTheirType() {
        // Without clear(), seconds and milliseconds keep the current time, but the page shows only
        // the day, 05月06日 for month index 4.
        Calendar day = Calendar.getInstance(Config.TIME_ZONE);
        day.set(2023, 4, 6, 15, 30);
        VoiceAccountsBean voice = new VoiceAccountsBean(18, "打车回家", sub("交通", "打车"));
        // A default day and a voice result in JSON arrive together in the intent.
        View page = open(write().putExtra(WriteAccountsActivity.EXTRA_DEFAULT_WRITE_TS, day.getTimeInMillis())
                .putExtra(WriteAccountsActivity.EXTRA_VOICE_ACCOUNTS, GsonUtil.getGson().toJson(voice)), 0);
        assertEquals("2023年05月06日", text(page, R.id.time_tv));
        assertEquals("18", text(page, R.id.price_et));
        assertEquals("打车回家", text(page, R.id.remark));
        assertEquals("交通-打车", text(page, R.id.category_tv));
        // the income page takes the amount but not an expense category
        View incomePage = page(1);
        assertEquals("18", text(incomePage, R.id.price_et));
        assertEquals("请选择分类", text(incomePage, R.id.category_tv));
    }

    /**
     * These counts make 晚餐 the default category and 打车 the second common tag. Saving a new entry
     * with btn_left closes the page, opens another type-0 write page and raises 打车's count from 1
     * to 2.
     */
    @Test
    public void commonCategoryTagThenSaveAndWriteAnother() {
        SubCategoryTable dinner = sub("餐饮", "晚餐");
        dinner.setCount(3L);
        // Stored with updateSubCategoryCount so the page reads the count from the database.
        dinner.updateSubCategoryCount();
        SubCategoryTable taxi = sub("交通", "打车");
        taxi.setCount(1L);
        taxi.updateSubCategoryCount();

        View page = open(write(), 0);
        assertEquals("餐饮-晚餐", text(page, R.id.category_tv));
        TagFlowLayout tags = openSheet(page).findViewById(R.id.tag_layout);
        // With these counts, the tag at index 1 is 打车.
        tap(tags.getChildAt(1));
        assertEquals("交通-打车", text(page, R.id.category_tv));
        ((EditText) page.findViewById(R.id.price_et)).setText("12");

        tap(page.findViewById(R.id.btn_left));
        waitFor(() -> controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WriteAccountsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(WriteAccountsActivity.EXTRA_ACCOUNTS_TYPE, -1));
        assertEquals("打车", AccountsTable.getAllAccounts(book).get(0).getSubCategory());
        assertEquals(2, sub("交通", "打车").getCount().longValue());
    }

    /**
     * In the default categories, main wheel index 2 is 购物. Its add button opens a dialog whose
     * confirm saves 文具 and selects it on the page.
     */
    @Test
    public void addingASubCategoryFromTheSheetSelectsIt() {
        View page = open(write(), 0);
        Dialog sheet = openSheet(page);
        WheelView<String> mainWheel = sheet.findViewById(R.id.main_wheelview);
        mainWheel.setSelection(2);
        View add = sheet.findViewById(R.id.add_category);
        assertEquals(View.VISIBLE, add.getVisibility());
        tap(add);
        Dialog addDialog = ShadowDialog.getLatestDialog();
        ((EditText) addDialog.findViewById(R.id.sub_name)).setText("文具");
        tap(addDialog.findViewById(R.id.btn_right));
        // The add dialog closing marks the save as done.
        waitFor(() -> !addDialog.isShowing());
        assertNotNull(sub("购物", "文具"));
        assertEquals("购物-文具", text(page, R.id.category_tv));
    }

    /**
     * In update mode btn_left reads 删除. Saving the edit changes the price and remark and leaves
     * 午餐's use count at 0.
     */
    @Test
    public void editChangesTheEntry() {
        AccountsTable entry = lunch();
        View page = open(edit(entry), 0);
        assertEquals("餐饮-午餐", text(page, R.id.category_tv));
        assertEquals("删除", text(page, R.id.btn_left));
        ((EditText) page.findViewById(R.id.price_et)).setText("30");
        ((EditText) page.findViewById(R.id.remark)).setText("改了");
        tap(page.findViewById(R.id.btn_right));
        waitFor(() -> controller.get().isFinishing());
        AccountsTable saved = AccountsTable.getAllAccounts(book).get(0);
        assertEquals(30, saved.getPrice(), 0);
        assertEquals("改了", saved.getRemark());
        assertEquals(0, sub("餐饮", "午餐").getCount().longValue());
    }

    /**
     * With nothing changed, the title-bar save closes the page within the tap itself, with no
     * wait.
     */
    @Test
    public void unchangedEditSavedFromTheTitleBarClosesThePage() {
        AccountsTable entry = lunch();
        open(edit(entry), 0);
        tap(controller.get().findViewById(R.id.action_bar_right));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void deleteAfterConfirmRemovesTheEntry() {
        AccountsTable entry = lunch();
        // Marks the entry's sync row as pushed first, so the delete below acts on a row that was
        // already pushed.
        AccountsSyncTable.pushSuccess(java.util.Collections.singletonList(syncRow(entry).getId()));
        View page = open(edit(entry), 0);
        tap(page.findViewById(R.id.btn_left));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        waitFor(() -> controller.get().isFinishing());
        assertTrue(AccountsTable.getAllAccounts(book).isEmpty());
        // The sync row stays after the delete, and modify -1 records the deletion.
        assertEquals(-1, syncRow(entry).getModify().intValue());
    }

    /**
     * With every type-0 main category removed, the category row opens a tip whose link starts
     * CategoryManageActivity for type 0. A main category added while the page is stopped fills the
     * sheet once the page resumes.
     */
    @Test
    public void withoutCategoriesATipLeadsToManagementAndTheyLoadOnReturn() {
        for (MainCategoryTable main : MainCategoryTable.getAllCategory(book, 0).keySet()) {
            main.delete();
        }
        View page = open(write(), 0);
        Dialog tip = openSheet(page);
        tap(tip.findViewById(R.id.tv_tip2_manage_category));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CategoryManageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(CategoryManageActivity.ACCOUNTS_TYPE, -1));
        // Dismissed so that noDialogShowing can succeed after the return.
        tip.dismiss();

        controller.pause().stop();
        MainCategoryTable main = new MainCategoryTable();
        main.setAccountsUUID(book.getUUID());
        main.setName("宠物");
        main.setAccountsType(0);
        main.setCreateTs(1L);
        main.saveMainCategory();
        // Posted while the page is stopped, and the sheet shows the new category only after the
        // resume below.
        EventBus.getDefault().post(new ChangeCategoryTableEvent(ChangeCategoryTableEvent.TYPE_ADD));
        controller.restart().resume();
        waitFor(WriteAccountsTest::noDialogShowing);
        // The sheet now opens with its main wheel instead of the tip.
        assertNotNull(openSheet(page).findViewById(R.id.main_wheelview));
    }
}
