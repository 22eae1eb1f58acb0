/*
 * Drives the login, profile, nickname, phone binding and logout screens under Robolectric against
 * LocalServer, mostly by tapping views and waiting for toasts, texts or finishing activities. The
 * helpers that open activities, tap and wait come from AccountBooksTest, and setUp prepares the
 * app there. wxLogin logs in by handing a code straight to WXEntryActivity. phonePage fills and
 * confirms any phone-number page, so one helper serves login, binding and unbinding. Results are
 * checked on screen and in stored preferences, the database and server replies.
 */
package com.lanbenia.jizhang;

import static com.lanbenia.jizhang.AccountBooksTest.next;
import static com.lanbenia.jizhang.AccountBooksTest.open;
import static com.lanbenia.jizhang.AccountBooksTest.tap;
import static com.lanbenia.jizhang.AccountBooksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenia.jizhang.events.WxEvent;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.ui.activity.CurrentPhoneNumActivity;
import com.lanbenia.jizhang.main.ui.activity.EditNickNameActivity;
import com.lanbenia.jizhang.main.ui.activity.LoginActivity;
import com.lanbenia.jizhang.main.ui.activity.PersonalActivity;
import com.lanbenia.jizhang.main.ui.activity.PhoneNumActivity;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;
import com.lanbenia.jizhang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Response;

import localserver.LocalServer;
import localserver.Sms;

/**
 * Login, the profile and its sub-pages against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Sms.lastCode is looked up by this number to get the code the server sent.
     */
    private static final String PHONE = "13900001111";

    /**
     * Set by phoneLoginPage, so the login tests can wait for this activity to finish.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AccountBooksTest.setUpApp();
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop();
        DataCoreTest.newEventBus();
    }

    /** A login by WeChat: the login page asked, and WeChat answers WXEntryActivity with this code. */
    static void wxLogin(String code) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("KEY_IS_MANUAL", 1);
        LoginActivity login = open(LoginActivity.class, intent);
        // Posted sticky so it is still on the bus when WXEntryActivity is created below.
        EventBus.getDefault().postSticky(new WxEvent(WxEvent.TYPE_LOGIN));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // WeChat's answer is delivered directly to onResp with the given code, and each test
        // passes its own code.
        open(WXEntryActivity.class, new Intent()).onResp(resp);
        // The login counts as done once the login page closes itself.
        waitFor(login::isFinishing);
    }

    private static PhoneNumActivity phonePage(PhoneNumActivity page, String code) throws Exception {
        ((TextView) page.findViewById(R.id.et_phone_num)).setText(PHONE);
        // Cleared so the wait below only matches a toast shown after this tap.
        ShadowToast.reset();
        tap(page.findViewById(R.id.tv_send_code));
        waitFor(() -> "验证码已发送".equals(toast()));
        ((TextView) page.findViewById(R.id.et_code)).setText(code == null ? Sms.lastCode(PHONE) : code);
        // Returns right after the tap, and callers wait for the outcome themselves.
        tap(page.findViewById(R.id.btn_confirm));
        return page;
    }

    /** The text of the last toast (ToastUtils shows its own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // null when no toast has been shown since the last reset; otherwise the text of the
        // message view inside the toast's own view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private PhoneNumActivity phoneLoginPage() {
        login = open(LoginActivity.class, new Intent());
        // Opens the list of other login ways, where item 0 leads to the phone page.
        tap(login.findViewById(R.id.tv_more_ways));
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.list_login_type);
        ways.performItemClick(null, 0, 0);
        return next(login, PhoneNumActivity.class);
    }

    /**
     * An entry written before login stays in the same book, which now belongs to the logged-in
     * user. Login also opens the home page with FROM_LOGIN and leaves nothing waiting to sync.
     */
    @Test
    public void phoneLoginGivesTheAnonymousBookToTheUserAndOpensHome() throws Exception {
        UserAccountsTable book = MyApp.getCurrUserAccounts();
        AccountBooksTest.entry(book);
        PhoneNumActivity page = phonePage(phoneLoginPage(), null);
        waitFor(() -> login.isFinishing());
        assertTrue(page.isFinishing());
        // Read from the login page, because that page, not the phone page, starts the home page.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals("com.lanbenia.jizhang.main.ui.activity.MainActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("FROM_LOGIN", false));
        long userId = MyAppUtils.getLoginUserId();
        assertEquals(book.getUUID(), MyApp.getCurrUserAccounts().getUUID());
        assertEquals(userId, MyApp.getCurrUserAccounts().getUserId().longValue());
        assertEquals(1, AccountsTable.getAllAccounts(MyApp.getCurrUserAccounts()).size());
        assertTrue(AccountsSyncTable.queryWaitSyncData(userId).isEmpty());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        // With code x, the error toast appears, the phone page stays open and no login is stored.
        PhoneNumActivity page = phonePage(phoneLoginPage(), "x");
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(page.isFinishing());
        assertFalse(SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN"));
    }

    @Test
    public void aNewNicknameShowsOnTheProfile() throws Exception {
        wxLogin("wx-nick");
        PersonalActivity profile = open(PersonalActivity.class, new Intent());
        TextView name = profile.findViewById(R.id.tv_user_name);
        // Waits for the profile's first name before editing, so the final wait can only be met by
        // the saved nickname.
        waitFor(() -> name.getText().toString().startsWith("微信用户"));
        tap(profile.findViewById(R.id.ll_nickname));
        EditNickNameActivity edit = next(profile, EditNickNameActivity.class);
        ((TextView) edit.findViewById(R.id.et_nickname)).setText("小明");
        tap(edit.findViewById(R.id.iv_save));
        waitFor(() -> name.getText().toString().equals("小明"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aPhoneIsBoundThenUnbound() throws Exception {
        wxLogin("wx-phone");
        PersonalActivity profile = open(PersonalActivity.class, new Intent());
        TextView phone = profile.findViewById(R.id.tv_phone_num);
        waitFor(() -> profile.findViewById(R.id.ll_nickname).isClickable());
        tap(profile.findViewById(R.id.ll_phone));
        phonePage(next(profile, PhoneNumActivity.class), null);
        waitFor(() -> phone.getText().toString().equals(PHONE));

        // With a phone bound, the same row now opens the current-number page instead of the phone
        // page.
        tap(profile.findViewById(R.id.ll_phone));
        CurrentPhoneNumActivity current = next(profile, CurrentPhoneNumActivity.class);
        assertEquals(PHONE, ((TextView) current.findViewById(R.id.tv_phone_num)).getText().toString());
        tap(current.findViewById(R.id.tv_unbind));
        // Unbinding is confirmed on a new phone page without typing a code.
        tap(next(current, PhoneNumActivity.class).findViewById(R.id.btn_confirm));
        waitFor(() -> phone.getText().toString().equals("未绑定"));
        assertTrue(current.isFinishing());
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheSession() throws Exception {
        wxLogin("wx-out");
        // Kept before logout so the old session can be tried afterwards.
        String cookie = SmartPref.getSPUtils().getString("KEY_COOKIE");
        PersonalActivity profile = open(PersonalActivity.class, new Intent());
        profile.logout(); // the dialog's "直接退出"
        waitFor(profile::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN"));
        assertNull(MyAppUtils.loadUserinfo());
        assertEquals("", SmartPref.getSPUtils().getString("KEY_COOKIE"));

        // Putting the old cookie back shows the session was also ended on the server: the
        // user-info query answers with status code 410 instead of the user.
        SmartPref.put("KEY_COOKIE", cookie);
        Response response = OkHttpManager.getInstance().postBySync(Config.getUserApi("query_user_info/"));
        assertEquals(410, GsonUtil.getGson().fromJson(response.body().string(), UserInfo.class).getStatusCode());
    }
}
