/*
 * Drives the account book list screen under Robolectric against a LocalServer started for each
 * test, through a set of static helpers. open and next build activities from intents, tap and
 * waitFor advance the main looper, and row, books and text read what the RecyclerView has bound.
 * Each test resets the app through DataCoreTest.freshApp. tearDown stops the server and drops the
 * default EventBus, so subscribers from one test do not hear the next.
 */
package com.lanbenia.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.jizhang.events.UserAccountsListEvent;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.ui.activity.EditUserAccountsActivity;
import com.lanbenia.jizhang.main.ui.activity.LoginActivity;
import com.lanbenia.jizhang.main.ui.activity.ManageUserAccountsActivity;
import com.lanbenia.jizhang.main.ui.adapter.ManageUserAccountsAdapter;
import com.lanbenia.jizhang.pref.SmartPref;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

/**
 * The account book list against the replacement server: create, switch, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBooksTest {

    @Before
    public void setUp() throws Exception {
        setUpApp();
    }

    /** A new user on a fresh install, and the server. */
    static void setUpApp() throws Exception {
        // The port returned by LocalServer.start is written into Config.SERVER_URL before the app
        // is reset.
        Config.SERVER_URL = "http://127.0.0.1:" + LocalServer.start(0) + "/";
        DataCoreTest.freshApp();
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop();
        DataCoreTest.newEventBus();
    }

    /**
     * Polls the condition, running queued main-looper work and sleeping 20 ms between checks;
     * after 10 000 ms of wall time the assertion fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A tap a second after the last one, so the fast-click guard lets it through. */
    static void tap(View view) {
        // Idling for a second also runs any work posted on the main looper in that time;
        // performClick returns true only when a click listener was set and ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("TARGET_ACTIVITY", cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the next started intent not yet consumed and fails unless it targets the expected
        // class, then builds and resumes that screen with it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Saves one expense of 10 in the given book, stamped with the book's user id and the current
     * time.
     */
    static void entry(UserAccountsTable book) {
        AccountsTable a = new AccountsTable();
        a.setUserId(book.getUserId());
        a.setAccountsUUID(book.getUUID());
        a.setAccountsType(0);
        a.setMainCategory("餐饮");
        a.setSubCategory("午餐");
        a.setPrice(10d);
        a.setAccountsTs(System.currentTimeMillis());
        MyAppUtils.saveAccounts(a);
    }

    private static ManageUserAccountsActivity openList(final int rows) throws Exception {
        final ManageUserAccountsActivity list = open(ManageUserAccountsActivity.class, new Intent());
        // rows counts the positions to wait for: the list is ready once position rows - 1 has a
        // bound view holder.
        waitFor(() -> row(list, rows - 1) != null);
        return list;
    }

    private static View row(ManageUserAccountsActivity list, int position) {
        RecyclerView recy = list.findViewById(R.id.recy_accounts);
        // findViewHolderForAdapterPosition gives null until that position is laid out, which
        // waitFor treats as not ready yet.
        RecyclerView.ViewHolder holder = recy.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static ManageUserAccountsAdapter books(ManageUserAccountsActivity list) {
        return (ManageUserAccountsAdapter) ((RecyclerView) list.findViewById(R.id.recy_accounts)).getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aLoggedInUserCreatesABookAndSeesItWithNoEntries() throws Exception {
        UserCenterTest.wxLogin("wx-books");
        ManageUserAccountsActivity list = openList(1);
        RecyclerView recy = list.findViewById(R.id.recy_accounts);
        // With one book, position 1 is the row after it, and tapping it opens the edit screen.
        tap(recy.findViewHolderForAdapterPosition(1).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        EditUserAccountsActivity edit = next(list, EditUserAccountsActivity.class);
        ((TextView) edit.findViewById(R.id.et_name)).setText("我的账本");
        tap(edit.findViewById(R.id.btn_save));
        // The first name is refused: the edit screen stays open.
        assertTrue(!edit.isFinishing());

        ((TextView) edit.findViewById(R.id.et_name)).setText("旅行");
        tap(edit.findViewById(R.id.btn_save));
        waitFor(() -> books(list).getData().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("旅行", text(row(list, 1), R.id.tv_accounts_name));
        // The new book's count text shows zero entries.
        assertEquals("共0笔", text(row(list, 1), R.id.tv_accounts_count));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aLoggedOutUserWithABookIsSentToLoginToAddAnother() throws Exception {
        ManageUserAccountsActivity list = openList(1);
        tap(row(list, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a login the same tap opens LoginActivity with KEY_IS_MANUAL set to 1 instead of
        // the edit screen.
        assertEquals(1, next(list, LoginActivity.class).getIntent().getIntExtra("KEY_IS_MANUAL", 0));
    }

    @Test
    public void tappingABookMakesItCurrent() throws Exception {
        // A second book for user id 0, so the list shows the default book at position 0 and this
        // one at position 1.
        UserAccountsTable trip = UserAccountsTable.createUserAccounts(0, "旅行", "accounts_cover_2");
        ManageUserAccountsActivity list = openList(2);
        tap(row(list, 1));
        // The choice is stored as the book's id under curr_user_accounts_id, and MyApp then
        // reports it as the current book.
        waitFor(() -> SmartPref.getSPUtils().getLong("curr_user_accounts_id") == trip.getId());
        assertEquals(trip.getUUID(), MyApp.getCurrUserAccounts().getUUID());
        waitFor(() -> row(list, 1).findViewById(R.id.iv_right).getVisibility() == View.VISIBLE);
        // Only the current book's row shows the check mark, and the edit label stays hidden
        // outside manage mode.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_right).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_edit).getVisibility());
    }

    @Test
    public void deletingABookKeepsTheOthersCounts() throws Exception {
        UserAccountsTable b = UserAccountsTable.createUserAccounts(0, "B", "accounts_cover_1");
        UserAccountsTable c = UserAccountsTable.createUserAccounts(0, "C", "accounts_cover_2");
        // C gets two entries and B none, so a count shifted by the delete would show up.
        entry(c);
        entry(c);
        ManageUserAccountsActivity list = openList(3);
        // tv_manage switches the list into manage mode, where rows show their edit label.
        tap(list.findViewById(R.id.tv_manage));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_edit).getVisibility());
        // Row 1 is B, the first book created after the default one; the positive button confirms
        // the delete.
        tap(row(list, 1).findViewById(R.id.iv_delete));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> books(list).getData().size() == 2);
        // B must be gone from user 0's books in the database, not just from the adapter.
        assertEquals(0, UserAccountsTable.getTargetUserIdAccountsList(0).stream().filter(u -> u.getUUID().equals(b.getUUID())).count());

        // An edit elsewhere reloads the list; C keeps its own count.
        List<UserAccountsTable> shown = books(list).getData();
        EventBus.getDefault().post(new UserAccountsListEvent(UserAccountsListEvent.TYPE_UPDATE));
        // A reload swaps in a new list object, so the wait compares by identity against the list
        // captured before the event.
        waitFor(() -> books(list).getData() != shown);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", text(row(list, 1), R.id.tv_accounts_name));
        assertEquals("共2笔", text(row(list, 1), R.id.tv_accounts_count));
    }
}
