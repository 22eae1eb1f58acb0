/*
 * Tests the data layer directly, without screens. It covers entries and their sync marks, per-book
 * category seeding and ordering, and renames and deletes carried into entries. It also covers
 * crash repair, upgrade corrections, the statistics threads and moving anonymous data to a
 * logged-in user. freshApp, newEventBus and entry are static so the UI tests reuse them to reset
 * the app and add entries. Checks read back through the DAO session, reload or syncRow rather than
 * relying on the in-memory object.
 */
package com.lanbenia.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanbenia.jizhang.main.data.model.CategoryStat;
import com.lanbenia.jizhang.main.data.model.SimpleCategoryStat;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.MainCategorySyncTable;
import com.lanbenia.jizhang.main.data.thread.CategoryStatThread;
import com.lanbenia.jizhang.main.data.thread.SimpleCategoryStatThread;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataCoreTest {

    private UserAccountsTable book;

    /**
     * Sets the app up as the home screen does, for a new anonymous user. The settings store, the last tap time and
     * the event bus (with the screens left registered on it) are reset because they are kept in static fields,
     * which outlive one test's application and clock.
     */
    static void freshApp() {
        // Clears the stored settings before anything reads them, so a current-book id left by a
        // previous test is not read back.
        SmartPref.getSPUtils().clear(true);
        try {
            java.lang.reflect.Field last = com.lanbenia.jizhang.util.Utils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            // A last tap time far in the past means the first tap of a test is not taken for a
            // fast repeat.
            last.setLong(null, -1000000L);
            newEventBus();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Order matters: the database comes first, then preInitAccounts must return true with a
        // current book, and only then can that book's default categories be seeded.
        MyApp.initGreenDao();
        assertTrue(MyApp.preInitAccounts(null));
        MyApp.initCategory(MyApp.getCurrUserAccounts());
    }

    static void newEventBus() throws ReflectiveOperationException {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the singleton field null, the next EventBus.getDefault() builds a new bus, so
        // subscribers and sticky events from before are gone.
        bus.set(null, null);
    }

    @Before
    public void setUp() {
        freshApp();
        book = MyApp.getCurrUserAccounts();
    }

    /**
     * Saves through MyAppUtils.saveAccounts into the current book without setting a user id, and
     * returns the saved object for later reloads.
     */
    static AccountsTable entry(int type, String main, String sub, double price, long ts) {
        AccountsTable a = new AccountsTable();
        a.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
        a.setAccountsType(type);
        a.setMainCategory(main);
        a.setSubCategory(sub);
        a.setPrice(price);
        a.setAccountsTs(ts);
        a.setRemark("");
        MyAppUtils.saveAccounts(a);
        return a;
    }

    static void waitFor(AtomicReference<?> ref) {
        // Waits at most 500 rounds of 10 ms, about five seconds, running queued main-looper work
        // each round; then the reference must be non-null.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull(ref.get());
    }

    private AccountsSyncTable syncRow(AccountsTable a) {
        // A sync row is linked to its entry by LOCAL_ID, the entry's local id; null means no row
        // exists.
        List<AccountsSyncTable> rows = MyApp.getDaoSession().getAccountsSyncTableDao()
                .queryRaw("WHERE LOCAL_ID = ?", String.valueOf(a.getId()));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static AccountsTable reload(AccountsTable a) {
        // Loads a fresh copy by id so the test sees what other code wrote to the table.
        return MyApp.getDaoSession().getAccountsTableDao().load(a.getId());
    }

    @Test
    public void savingEditingAndDeletingAnEntryLeavesTheSyncMarks() {
        AccountsTable a = entry(0, "餐饮", "午餐", 25.5, System.currentTimeMillis());
        AccountsSyncTable row = syncRow(a);
        // A new entry is marked modify 1 with last version -1, meaning it has never been pushed.
        assertEquals(1, row.getModify().intValue());
        assertEquals(-1, row.getLastVersion().intValue());

        AccountsSyncTable.pushSuccess(Collections.singletonList(row.getId()));
        a.setPrice(30d);
        MyAppUtils.saveAccounts(a);
        // After a successful push, an edit marks the row 2 rather than 1.
        assertEquals(2, syncRow(a).getModify().intValue());

        a.delete();
        // Deleting a pushed entry keeps its sync row, marked -1, while the entry leaves the book's
        // list.
        assertEquals(-1, syncRow(a).getModify().intValue());
        assertTrue(AccountsTable.getAllAccounts(book).isEmpty());

        // an entry never pushed leaves no trace when deleted
        AccountsTable b = entry(0, "餐饮", "午餐", 1, System.currentTimeMillis());
        b.delete();
        assertNull(syncRow(b));
    }

    @Test
    public void defaultCategoriesAreSeededOncePerBook() {
        int count = MainCategoryTable.getAllMainCategory(book).size();
        assertTrue(count > 0);
        MyApp.initCategory(book);
        // Seeding a book a second time adds nothing.
        assertEquals(count, MainCategoryTable.getAllMainCategory(book).size());

        UserAccountsTable other = UserAccountsTable.createUserAccounts(0, "旅行", "accounts_cover_0");
        // A new book starts unseeded and then gets the same number of categories, each with an
        // icon name that resolves to a drawable in the app package.
        assertFalse(MyApp.isCategoryInitialized(other));
        MyApp.initCategory(other);
        assertEquals(count, MainCategoryTable.getAllMainCategory(other).size());
        for (MainCategoryTable main : MainCategoryTable.getAllMainCategory(other)) {
            assertTrue(main.getIcon(), RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(main.getIcon(), "drawable", "com.lanbenia.jizhang") != 0);
        }
    }

    @Test
    public void aWeightFromTheServerPutsACategoryFirstAndTheDefaultSubIsOfTheAskedType() {
        // the oldest expense category gets a weight and the newest time, as a sync from the server can leave it
        List<MainCategoryTable> seeded = new ArrayList<>(MainCategoryTable.getAllCategory(book, 0).keySet());
        MainCategoryTable food = seeded.get(0);
        food.setWeight(5);
        food.setCreateTs(System.currentTimeMillis() + 100000);
        MyApp.getDaoSession().getMainCategoryTableDao().update(food);
        List<MainCategoryTable> sorted = new ArrayList<>(MainCategoryTable.getAllCategory(book, 0).keySet());
        // Weight 5 puts it first despite the newest creation time, and the former second category
        // stays second.
        assertEquals(food.getName(), sorted.get(0).getName());
        assertEquals(seeded.get(1).getName(), sorted.get(1).getName());
        // The same order holds for getAllMainCategory and for the main category of the default
        // expense sub category.
        assertEquals(food.getName(), MainCategoryTable.getAllMainCategory(book, false, true).get(0).getName());
        assertEquals(food.getName(), SubCategoryTable.getDefaultSubCategory(book, 0).getMainName());

        // an income category of the same name
        MainCategoryTable income = new MainCategoryTable(null, null, book.getUUID(), book.getUserId(), food.getName(), "category_more", 1, 1L, 9);
        income.saveMainCategory();
        new SubCategoryTable(null, null, book.getUUID(), book.getUserId(), food.getName(), "退款", "category_more", 1, 0L, 1L, 0).saveSubCategory();
        // With an income category sharing the name, the default sub category for type 1 must come
        // from the income side, not from the weighted expense one.
        SubCategoryTable refund = SubCategoryTable.getDefaultSubCategory(book, 1);
        assertEquals("退款", refund.getName());
        assertEquals(1, refund.getAccountsType().intValue());
    }

    @Test
    public void renamingOrDeletingACategoryCarriesIntoItsEntries() {
        AccountsTable food = entry(0, "餐饮", "午餐", 10, System.currentTimeMillis());
        AccountsTable bus = entry(0, "交通", "公交", 2, System.currentTimeMillis());

        MainCategoryTable.getMainCategory(book, 0, "餐饮").updateMainCategoryName("吃饭");
        // Renaming a main category rewrites the entries under it and leaves their sub category as
        // it was.
        assertEquals("吃饭", reload(food).getMainCategory());
        assertEquals("午餐", reload(food).getSubCategory());

        MainCategoryTable.getMainCategory(book, 0, "交通").delete();
        // Deleting a main category blanks both names on its entries rather than deleting the
        // entries.
        assertEquals("", reload(bus).getMainCategory());
        assertEquals("", reload(bus).getSubCategory());
    }

    @Test
    public void healthCheckRepairsOrphanCategoryNamesAfterACrash() {
        AccountsTable orphan = entry(0, "不存在", "也不存在", 5, System.currentTimeMillis());
        AccountsTable fine = entry(0, "餐饮", "晚餐", 5, System.currentTimeMillis());
        assertFalse(MyApp.isSolveLastTimeCrashed());

        // The app's default uncaught exception handler is called directly, as a crash would call
        // it; it sets the flag and the solve_last_time_crashed setting.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertTrue(MyApp.isSolveLastTimeCrashed());
        assertTrue(SmartPref.getBoolean(null, "solve_last_time_crashed", false));

        // The health check blanks names that match no category of the book, keeps valid ones, and
        // clears the crash flag.
        MyApp.dataHealthCheck(book);
        assertEquals("", reload(orphan).getMainCategory());
        assertEquals("", reload(orphan).getSubCategory());
        assertEquals("餐饮", reload(fine).getMainCategory());
        assertFalse(MyApp.isSolveLastTimeCrashed());
    }

    @Test
    public void upgradeCorrectionsFillUuidsCoversAndPendingSyncRows() {
        // A book with no cover and a category with no UUID, inserted straight through the DAO, so
        // no save method fills them or adds a sync row.
        UserAccountsTable old = new UserAccountsTable(null, "old-book", "旧账本", null, 0L, 1L);
        MyApp.getDaoSession().getUserAccountsTableDao().insert(old);
        MainCategoryTable oldMain = new MainCategoryTable(null, null, "old-book", 0L, "旧分类", "category_more", 0, 1L, 0);
        MyApp.getDaoSession().getMainCategoryTableDao().insert(oldMain);

        // correct() gives the book the first cover and the category a UUID, and adds one pending
        // sync row (modify 1) carrying that UUID.
        MyApp.getDbUpUtils().correct();

        assertEquals("accounts_cover_0", UserAccountsTable.getUserAccounts(old.getId()).getCover());
        MainCategoryTable fixed = MyApp.getDaoSession().getMainCategoryTableDao().load(oldMain.getId());
        assertNotNull(fixed.getUUID());
        List<MainCategorySyncTable> rows = MyApp.getDaoSession().getMainCategorySyncTableDao()
                .queryRaw("WHERE LOCAL_ID = ?", String.valueOf(oldMain.getId()));
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getModify().intValue());
        assertEquals(fixed.getUUID(), rows.get(0).getUUID());
    }

    @Test
    public void homeAndStatisticsThreadsComputeMonthTotals() {
        long now = System.currentTimeMillis();
        entry(0, "餐饮", "午餐", 20, now);
        entry(0, "餐饮", "晚餐", 30, now);
        entry(0, "交通", "公交", 40, now);
        // Expenses of 20 + 30 + 40 = 90 this month, plus one income of 1000 that the expense
        // totals must not count.
        entry(1, "工资", "工资", 1000, now);

        final AtomicReference<List<SimpleCategoryStat>> home = new AtomicReference<>();
        final double[] homeTotal = new double[1];
        new SimpleCategoryStatThread(RuntimeEnvironment.getApplication(), new SimpleCategoryStatThread.CallBack() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(double totalPrice, List<SimpleCategoryStat> categoryList, Calendar accountsCalendar) {
                homeTotal[0] = totalPrice;
                home.set(categoryList);
            }
        }, book, 0).start();
        waitFor(home);
        assertEquals(90, homeTotal[0], 0.001);
        // 餐饮, with its two entries summed to 20 + 30 = 50, comes first.
        assertEquals("餐饮", home.get().get(0).mainCategory.getName());
        assertEquals(50, home.get().get(0).price, 0.001);

        final AtomicReference<LinkedHashMap<CategoryStat, List<CategoryStat>>> stat = new AtomicReference<>();
        new CategoryStatThread(RuntimeEnvironment.getApplication(), new CategoryStatThread.CallBack() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(double sumPrice, LinkedHashMap<CategoryStat, List<CategoryStat>> data, List<AccountsTable> accounts, Calendar nearestData) {
                assertEquals(1000, sumPrice, 0.001);
                stat.set(data);
            }
        }, book, 1, TimeUtils.getMonthStart(now), TimeUtils.getMonthEndTime(now)).start();
        waitFor(stat);
        CategoryStat salary = stat.get().keySet().iterator().next();
        assertEquals("工资", salary.getDisplayName());
        // The only income category holds the whole 1000, so its progress is 100.
        assertEquals(100, salary.getProgress());
    }

    @Test
    public void firstLoginMovesAnonymousDataToTheUser() {
        AccountsTable a = entry(0, "餐饮", "午餐", 8, System.currentTimeMillis());
        SmartPref.put(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"), 5);
        // Saving a user with user_id 7 stands for a first login.
        MyAppUtils.saveUserInfo(GsonUtil.getGson().fromJson("{\"user_id\":7}", UserInfo.class));

        // The first call moves the book, its entries and their sync rows to user 7 and returns
        // true; a repeat call returns false.
        assertTrue(MyAppUtils.attachUserId2LocalData());
        assertEquals(7L, UserAccountsTable.getUserAccounts(book.getId()).getUserId().longValue());
        assertEquals(7L, reload(a).getUserId().longValue());
        assertEquals(7L, syncRow(a).getUserId().longValue());
        assertEquals(1, MainCategoryTable.getAllMainCategory(UserAccountsTable.getUserAccounts(book.getId())).size() > 0 ? 1 : 0);
        // The book count stored under the anonymous combined key is found afterwards under the key
        // ending in _7.
        assertEquals(5, SmartPref.getSPUtils().getInt("KEY_USER_ADD_BOOK_COUNT_7", 0));
        assertFalse(MyAppUtils.attachUserId2LocalData());
    }
}
