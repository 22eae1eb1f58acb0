/*
 * Robolectric tests of the home screen: entries are saved straight to storage, then MainActivity
 * is started and its texts and rows are awaited until the loads have finished. The checks cover
 * the month total and category rows, a reload after a posted change event, an entry whose main
 * category row was deleted, the side menu, the login tip and rate prompt, voice input and a
 * logged-out start. start() replaces the shared activity field, and text() always reads from the
 * latest one.
 */
package com.lanbenia.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbenia.jizhang.events.WriteAccountsDoneEvent;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.ui.activity.LoginActivity;
import com.lanbenia.jizhang.main.ui.activity.MainActivity;
import com.lanbenia.jizhang.main.ui.activity.WriteAccountsActivity;
import com.lanbenia.jizhang.pref.SmartPref;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Assigned by start() or directly by the logged-out test; text() reads it, so it must be set
     * first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        DataCoreTest.freshApp();
    }

    /**
     * Up to 200 rounds of 50 ms looper time plus a 10 ms real sleep, then one final check that
     * fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty book name is taken to mean that the first load has reached the views.
        await(() -> text(R.id.tv_user_accounts_name).length() > 0);
    }

    @Test
    public void aSavedEntryShowsInTheMonthTotalAndItsCategoryRow() throws Exception {
        DataCoreTest.entry(0, "餐饮", "午餐", 25.5, System.currentTimeMillis());
        DataCoreTest.entry(0, "交通", "公交", 2, System.currentTimeMillis());
        start();
        // 25.5 + 2 = 27.5 spent this month.
        await(() -> text(R.id.out_price).equals("￥27.5"));
        assertEquals("本月支出", text(R.id.tv_out_month));
        final ListView list = activity.findViewById(R.id.list);
        // Child count, not adapter count, so this waits for two rows to be laid out, one per
        // category.
        await(() -> list.getChildCount() == 2);
        assertEquals("餐饮", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // a new entry written elsewhere reloads the page
        DataCoreTest.entry(0, "交通", "打车", 10, System.currentTimeMillis());
        // Posting the change event makes the page reload, so the new 10 appears: 27.5 + 10 = 37.5.
        EventBus.getDefault().post(new com.lanbenia.jizhang.events.ChangeAccountsTableEvent(0));
        await(() -> text(R.id.out_price).equals("￥37.5"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent flow = shadowOf(activity).getNextStartedActivity();
        // The started flow screen gets the clicked category in EXTRA_DATA.
        assertTrue(flow.getStringExtra("EXTRA_DATA").contains("餐饮"));
    }

    @Test
    public void anEntryWhoseMainCategoryIsGoneShowsUncategorisedBeforeAndAfterTheRepair() throws Exception {
        DataCoreTest.entry(0, "交通", "打车", 30, System.currentTimeMillis());
        DataCoreTest.entry(0, "娱乐", "电影", 20, System.currentTimeMillis());
        DataCoreTest.entry(0, "餐饮", "午餐", 15, System.currentTimeMillis());
        // a delete that died after removing the main row leaves its entry and sub categories behind
        MyApp.getDaoSession().getMainCategoryTableDao().delete(
                MainCategoryTable.getMainCategory(MyApp.getCurrUserAccounts(), 0, "交通"));
        // The same checks run twice, first without and then with the crash flag set, so both start
        // paths must show the orphan entry the same way.
        for (boolean crashed : new boolean[]{false, true}) {
            // the second start repairs after a crash and first shows what the first start cached
            SmartPref.put("solve_last_time_crashed", crashed);
            start();
            // All three entries still count toward the total, 30 + 20 + 15 = 65, although the main
            // row for 交通 is gone.
            await(() -> text(R.id.out_price).equals("￥65"));
            final ListView list = activity.findViewById(R.id.list);
            // Waits both for three categories in the adapter and for at least one laid-out row
            // before reading the first one.
            await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
            assertEquals("未分类", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        }
        // Waits for the repair to clear the crash flag.
        await(() -> !MyApp.isSolveLastTimeCrashed());
    }

    @Test
    public void theMenuOpensAndBackClosesIt() throws Exception {
        start();
        View menu = activity.findViewById(R.id.user_accounts);
        assertFalse(menu.isShown());
        activity.findViewById(R.id.action_bar_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isShown());

        // onKeyDown is called directly, so the activity's own back handling is tested, not the
        // system's.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isShown());
        // Back closes the menu and does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLoginTipShowsAfterSixEntriesAndStaysClosedForTheDay() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Saved through MyAppUtils.saveAccounts, the same call the app makes when it records
            // an entry.
            MyAppUtils.saveAccounts(newEntry());
        }
        start();
        View tip = activity.findViewById(R.id.ll_login_tip);
        await(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.tip2login), text(R.id.tv_tip_action));

        activity.findViewById(R.id.iv_close_login_tip).performClick();
        // The tip hides at once on the click, with no looper idle needed.
        assertEquals(View.GONE, tip.getVisibility());
        // A second start builds a new activity, so the closed tip must be remembered outside the
        // first instance.
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_login_tip).getVisibility());
    }

    @Test
    public void theRatePromptShowsAfterSevenNewEntries() throws Exception {
        for (int i = 0; i < 7; i++) {
            MyAppUtils.saveAccounts(newEntry());
        }
        // Seven saved entries are enough for the rate dialog to be showing straight after start.
        start();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("觉得三秒记账应用怎么样？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static com.lanbenia.jizhang.main.data.model.db.AccountsTable newEntry() {
        // An expense of 1 for 餐饮/午餐 at the current time, tied to the current book's UUID.
        com.lanbenia.jizhang.main.data.model.db.AccountsTable a = new com.lanbenia.jizhang.main.data.model.db.AccountsTable();
        a.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
        a.setAccountsType(0);
        a.setMainCategory("餐饮");
        a.setSubCategory("午餐");
        a.setPrice(1d);
        a.setAccountsTs(System.currentTimeMillis());
        return a;
    }

    @Test
    public void aVoiceResultFillsTheWritePage() throws Exception {
        // RECORD_AUDIO is granted first, so the long press goes on to start recognition.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        activity.findViewById(R.id.fast_accounting).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("打车花了18.5")));
        // Feeds the shadow recognizer a result, as if the phrase had been spoken.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);

        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(WriteAccountsActivity.class.getName(), write.getComponent().getClassName());
        String voice = write.getStringExtra(WriteAccountsActivity.EXTRA_VOICE_ACCOUNTS);
        // The phrase is parsed into the JSON extra as a price of 18.5 and a name of 打车.
        assertTrue(voice, voice.contains("\"price\":18.5") && voice.contains("\"name\":\"打车\""));
        assertTrue(MyApp.isShowRecordActRewardAd);

        // Posting the voice done event hides the record tip on the home screen.
        EventBus.getDefault().post(new WriteAccountsDoneEvent(WriteAccountsDoneEvent.VOICE_TYPE));
        await(() -> activity.findViewById(R.id.tv_tip2record).getVisibility() == View.GONE);
        // The default passed is true, so false proves that the key was written.
        assertFalse(SmartPref.getSPUtils().getBoolean("KEY_HOME_TIP_RECORD_ANIM", true));
    }

    @Test
    public void aUserWhoLoggedOutIsSentToLogin() {
        // The stored flag says the user was logged in before this start.
        SmartPref.put("KEY_LOGGED_IN", true);
        // a page that finishes in onCreate goes on to onDestroy, not onStart
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // The next started activity is LoginActivity, and the home screen finishes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
