/*
 * Robolectric tests that seed entries through DataCoreTest, open the month list, calendar and
 * statistics activities, and compare what their adapters render with the saved data. Each row is
 * flattened by text() into its visible texts joined with "|", so a whole row can be matched as one
 * string. Dates come from day(), which counts from the start of the current month, so the tests
 * hold in any month. key() rebuilds the day-header text that the lists show. The screens fill in
 * later than the calls that open them, so every check first spins the main looper through await().
 */
package com.lanbenia.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanbenia.jizhang.main.data.model.WarpMainCategoryTable;
import com.lanbenia.jizhang.main.ui.activity.AccountsFlowActivity;
import com.lanbenia.jizhang.main.ui.activity.CalendarFlowActivity;
import com.lanbenia.jizhang.main.ui.activity.CategoryFlowActivity;
import com.lanbenia.jizhang.main.ui.activity.StatisticsActivity;
import com.lanbenia.jizhang.main.ui.activity.WriteAccountsActivity;
import com.lanbenia.jizhang.util.TimeUtils;
import com.wx.wheelview.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The entry list, calendar and statistics screens over entries saved through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryListsTest {


    @Before
    public void setUp() {
        // Every test starts from freshApp(), so the row counts awaited below count only the
        // entries that test saves itself.
        DataCoreTest.freshApp();
    }

    /** Midnight of the given day, months after this one. */
    private static Calendar day(int months, int dayOfMonth) {
        // Built in Config.TIME_ZONE and seeded from TimeUtils.getMonthStart, so the month and day
        // fields are read in that zone.
        Calendar c = Calendar.getInstance(Config.TIME_ZONE);
        c.setTimeInMillis(TimeUtils.getMonthStart(System.currentTimeMillis()));
        // The month is moved while the date is still the 1st, so adding months never clamps to a
        // shorter month; the day is set afterwards, e.g. day(-1, 10) is the 10th of last month.
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return c;
    }

    private static String key(Calendar c) {
        // Calendar.MONTH is zero-based, hence the +1; for 3 March this gives "03月03日 " followed by
        // the weekday text from TimeUtils.
        return String.format("%02d月%02d日 %s", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), TimeUtils.getWeekDay(c));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds, each advancing the looper's clock by 50 ms and sleeping 10 ms of real
        // time so background work can post its results.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a screen that never reaches it
        // fails here rather than at a later assertion.
        assertTrue(condition.call());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Without a given intent, an explicit one is built carrying TARGET_ACTIVITY; tests that
        // follow a click pass the started intent instead so its extras reach the new screen.
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("TARGET_ACTIVITY", cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The visible texts of a view, joined with "|". */
    private static String text(View v) {
        // Hidden subtrees give "" and their parent drops empty parts, so they add no stray "|"
        // separators.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        List<String> parts = new ArrayList<>();
        // The instanceof check in the loop condition makes a view that is neither a TextView nor a
        // group yield "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = text(((ViewGroup) v).getChildAt(i));
            if (!s.isEmpty()) parts.add(s);
        }
        return String.join("|", parts);
    }

    /** The rows a list shows, ads left out. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for every position, so all
            // rows are read, not just those laid out on screen.
            String s = text(list.getAdapter().getView(i, null, list));
            // A row whose whole text is "广告" is an ad and is dropped, so the awaited counts
            // exclude ads.
            if (!s.equals("广告")) rows.add(s);
        }
        return rows;
    }

    private static int indexOf(AdapterView<?> list, String row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is on a prefix, so "3|" finds the calendar cell for day 3 whatever follows
            // it; the first match wins, and the result is an adapter position, ads included, which
            // performItemClick expects.
            if (text(list.getAdapter().getView(i, null, list)).startsWith(row)) return i;
        }
        // The failure message is the row text that was not found.
        throw new AssertionError(row);
    }

    private static void pull(View wrapper, int dy) {
        long t = SystemClock.uptimeMillis();
        // A drag starts at y=200, takes a 20 px step in the direction of dy, then goes to the full
        // distance; for dy=-200 the points are 200, 180 and 0, an upward drag.
        float[] ys = {200, 200 + Integer.signum(dy) * 20, 200 + dy};
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        // The events are 10 ms apart and end with ACTION_UP at the last point, so the wrapper sees
        // one complete gesture.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    private static void saveMonth() {
        // Type 0 entries appear under 支出 and type 1 under 收入 in the assertions; both this month's
        // expenses fall on the 3rd, for a day total of 25.5 + 14 = 39.5.
        DataCoreTest.entry(0, "餐饮", "午餐", 25.5, day(0, 3).getTimeInMillis());
        DataCoreTest.entry(0, "交通", "打车", 14, day(0, 3).getTimeInMillis());
        DataCoreTest.entry(1, "工资", "工资", 1000, day(0, 5).getTimeInMillis());
        // This one is last month's, so this month's list shows only the first three entries.
        DataCoreTest.entry(0, "购物", "日用", 30, day(-1, 10).getTimeInMillis());
    }

    @Test
    public void monthListGroupsEntriesByDayWithTotalsAndOpensOneToEdit() throws Exception {
        saveMonth();
        AccountsFlowActivity activity = open(AccountsFlowActivity.class, null);
        final ListView list = activity.findViewById(R.id.list_view);
        // Five rows: two day headers and three entries; last month's 30 is not among them.
        await(() -> rows(list).size() == 5);

        // Newest day first, each header holding that day's total, and expenses shown with a minus
        // sign.
        assertEquals(Arrays.asList(key(day(0, 5)) + "|收入：1000", "工资|￥1000",
                key(day(0, 3)) + "|支出：39.5", "打车|￥-14", "午餐|￥-25.5"), rows(list));
        list.performItemClick(null, indexOf(list, "午餐"), 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The default of 0 passed to getIntExtra means a missing mode fails the check instead of
        // passing.
        assertEquals(1, edit.getIntExtra("EXTRA_MODE", 0));
        assertTrue(edit.getStringExtra("EXTRA_ACCOUNTS_DETAIL").contains("午餐"));
    }

    @Test
    public void amountAndCategoryFiltersNarrowTheList() throws Exception {
        saveMonth();
        AccountsFlowActivity activity = open(AccountsFlowActivity.class, null);
        final ListView list = activity.findViewById(R.id.list_view);
        await(() -> rows(list).size() == 5);

        ((EditText) activity.findViewById(R.id.price)).setText("20");
        // With an amount of 20, 打车 at 14 drops out and the header of the 3rd is recomputed from
        // 39.5 to 25.5, so the day total counts only the rows that remain.
        await(() -> rows(list).size() == 4);
        assertEquals(Arrays.asList(key(day(0, 5)) + "|收入：1000", "工资|￥1000", key(day(0, 3)) + "|支出：25.5", "午餐|￥-25.5"), rows(list));

        activity.findViewById(R.id.select_category_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView categories = (ListView) popup.getContentView();
        // Popup items are WarpMainCategoryTable, matched by name; clicking 工资 keeps only that
        // category's day.
        for (int i = 0; i < categories.getCount(); i++) {
            if (((WarpMainCategoryTable) categories.getItemAtPosition(i)).getName().equals("工资")) {
                categories.performItemClick(null, i, i);
            }
        }
        assertEquals("工资", ((TextView) activity.findViewById(R.id.select_category_tv)).getText().toString());
        assertEquals(Arrays.asList(key(day(0, 5)) + "|收入：1000", "工资|￥1000"), rows(list));
    }

    @Test
    public void monthPickerEndsAtTheLaterOfThisMonthAndTheLastEntry() throws Exception {
        // The year and the month of the end were once taken apart: an entry 11 months back (a month ahead in
        // December) then stretched the list past both.
        boolean december = day(0, 1).get(Calendar.MONTH) == Calendar.DECEMBER;
        // Outside December the entry lies 11 months back, on the 1st; in December it lies one
        // month ahead.
        Calendar entry = day(december ? 1 : -11, 1);
        DataCoreTest.entry(0, "餐饮", "午餐", 10, entry.getTimeInMillis());
        DataCoreTest.entry(0, "餐饮", "晚餐", 10, day(-2, 1).getTimeInMillis());
        AccountsFlowActivity activity = open(AccountsFlowActivity.class, null);
        // Waits for the latest dialog to close, as a sign that the screen has finished loading
        // before the picker opens.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.select_date_layout).performClick();
        ListView months = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar first = (Calendar) months.getItemAtPosition(0);
        Calendar end = december ? entry : day(0, 1);
        // Outside December the picker runs from 11 months back to this month, which is 12 months;
        // in December it runs from 2 months back to one month ahead, which is 4.
        assertEquals(december ? 4 : 12, months.getCount());
        // Year and month are folded into year*12 + month, so the check compares a single month
        // number across year boundaries; position 0 holds the latest month.
        assertEquals(end.get(Calendar.YEAR) * 12 + end.get(Calendar.MONTH), first.get(Calendar.YEAR) * 12 + first.get(Calendar.MONTH));
    }

    @Test
    public void pullingUpAndDownMovesAMonth() throws Exception {
        saveMonth();
        AccountsFlowActivity activity = open(AccountsFlowActivity.class, null);
        final ListView list = activity.findViewById(R.id.list_view);
        final TextView month = activity.findViewById(R.id.select_date_tv);
        await(() -> rows(list).size() == 5);
        final String thisMonth = month.getText().toString();

        // Dragging up on the list's parent moves to the previous month, which holds only the 30
        // spent on the 10th.
        pull((View) list.getParent(), -200);
        await(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList(key(day(-1, 10)) + "|支出：30", "日用|￥-30"), rows(list));
        Calendar last = day(-1, 1);
        // The month label reads as year, then 年, then the two-digit month, then 月, so March 2024
        // would read 2024年03月.
        assertEquals(String.format("%d年%02d月", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1), month.getText().toString());

        // The looper is moved a full second ahead between the two drags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull((View) list.getParent(), 200);
        await(() -> rows(list).size() == 5);
        assertEquals(thisMonth, month.getText().toString());
    }

    @Test
    public void calendarListsThePickedDayAndRecordsOnIt() throws Exception {
        saveMonth();
        AccountsFlowActivity flow = open(AccountsFlowActivity.class, null);
        flow.findViewById(R.id.action_bar_right_2).performClick();
        // The calendar is opened with the intent that the button press started.
        final CalendarFlowActivity activity = open(CalendarFlowActivity.class, shadowOf(flow).getNextStartedActivity());
        final AdapterView<?> grid = activity.findViewById(R.id.calendar_grid);
        // At least 28 cells means the grid holds a whole month of days.
        await(() -> grid.getAdapter().getCount() >= 28);

        // The cell for the 3rd shows the day number and that day's expenses as -39.5.
        assertEquals("3|-39.5", rows(grid).get(indexOf(grid, "3|")));
        grid.performItemClick(null, indexOf(grid, "3|"), 0);
        // Picking a day writes its header with both totals, 收入 being 0 here because the income
        // falls on the 5th.
        assertEquals(key(day(0, 3)) + "  支出：39.5  收入：0", ((TextView) activity.findViewById(R.id.day_tv)).getText().toString());
        assertEquals(Arrays.asList("打车|￥-14", "午餐|￥-25.5"), rows((ListView) activity.findViewById(R.id.list_view)));

        // Recording from the calendar writes on the picked day, and the calendar lists the new entry.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.write_btn).performClick();
        // The write page is opened with the intent from the calendar, which is how the picked day
        // reaches it.
        final WriteAccountsActivity write = open(WriteAccountsActivity.class, shadowOf(activity).getNextStartedActivity());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        View page = write.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) page.findViewById(R.id.price_et)).setText("12");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        page.findViewById(R.id.category).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((WheelView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.main_wheelview)).setSelection(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        page.findViewById(R.id.btn_right).performClick();
        await(() -> rows((ListView) activity.findViewById(R.id.list_view)).size() == 3);
        // 39.5 + 12 = 51.5, so the new entry was saved on the 3rd and counted as an expense.
        assertTrue(((TextView) activity.findViewById(R.id.day_tv)).getText().toString().startsWith(key(day(0, 3)) + "  支出：51.5"));
    }

    @Test
    public void statisticsAddUpPerCategoryAndARowOpensItsEntries() throws Exception {
        saveMonth();
        // Adds a third expense this month, so spending covers two categories over two days.
        DataCoreTest.entry(0, "餐饮", "晚餐", 30, day(0, 4).getTimeInMillis());
        StatisticsActivity activity = open(StatisticsActivity.class, null);
        final ListView list = activity.findViewById(R.id.list_view);
        await(() -> rows(list).size() == 5);

        // 25.5 + 14 + 30 = 69.5; last month's 30 and this month's income are left out.
        assertEquals("总支出：69.5", ((TextView) activity.findViewById(R.id.total_tv)).getText().toString());
        // Category shares are of total spending and sub category shares are of their category, cut
        // down rather than rounded: 55.5/69.5 = 79.9% shows 79, 25.5/55.5 = 45.9% shows 45 and
        // 30/55.5 = 54.05% shows 54.
        assertEquals(Arrays.asList("餐饮|79%|55.5", "晚餐|54%|30", "午餐|45%|25.5", "交通|20%|14", "打车|100%|14"), rows(list));

        list.performItemClick(null, indexOf(list, "交通"), 0);
        CategoryFlowActivity category = open(CategoryFlowActivity.class, shadowOf(activity).getNextStartedActivity());
        final ListView entries = category.findViewById(R.id.list_view);
        await(() -> rows(entries).size() == 2);
        assertEquals("交通", ((TextView) category.findViewById(R.id.action_bar_title)).getText().toString());
        // The category's own list shows the day header alone, without a total, followed by that
        // category's single entry.
        assertEquals(Arrays.asList(key(day(0, 3)), "打车|￥-14"), rows(entries));
    }
}
