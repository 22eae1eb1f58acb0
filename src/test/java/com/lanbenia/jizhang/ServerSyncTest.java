/*
 * Runs the app's sync code against LocalServer with two greenDAO databases, one per device, for a
 * single phone user. Each test logs in through login(), writes through the app's table helpers and
 * MyAppUtils, and then calls MyAppUtils.syncData. useDevice switches devices by repointing MyApp's
 * static session and the stored cookie, so device A's session and cookie must be captured before
 * useNewDevice replaces them. One test points Config.SERVER_URL at a local HttpServer so that sync
 * receives an answer it must reject.
 */
package com.lanbenia.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbenia.jizhang.database.greenDao.db.DaoMaster;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.MyCallBack;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import localserver.Sms;

/**
 * Sync between two app databases of one user through the replacement server: each database is
 * one device with its own login session.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    /**
     * Both devices log in with this number, so both sessions belong to one user, and Sms.lastCode
     * is looked up by it.
     */
    static final String PHONE = "13800001234";

    @Before
    public void setUp() throws Exception {
        // The server starts first and every API URL points at the port it returns, so each test
        // has its own server, which tearDown stops.
        Config.SERVER_URL = "http://127.0.0.1:" + LocalServer.start(0) + "/";
        // Clears stored preferences, including the login cookie, so no session carries over from
        // an earlier test.
        SmartPref.getSPUtils().clear(true);
        // Sets up MyApp's database session, which becomes device A's in the tests below.
        MyApp.initGreenDao();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** Phone login as the login screen does it: send_code/, then phone_login/ with the code. */
    static UserInfo login() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("phone_num", PHONE);
        // This call only makes the server issue a code, so the response is closed unread to
        // release its connection.
        OkHttpManager.getInstance().postBySync(Config.getUserApi("send_code/"), form).close();
        // The same form now carries both phone_num and the code the server recorded for this
        // number.
        form.put("code", Sms.lastCode(PHONE));
        String json = OkHttpManager.getInstance().postBySync(Config.getUserApi("phone_login/"), form).body().string();
        UserInfo user = GsonUtil.getGson().fromJson(json, UserInfo.class);
        // Hands the parsed user to the app's post-login handling, as the login screen does.
        MyAppUtils.postLoginEvent(user);
        return user;
    }

    /** Makes this database and session the app's: the other device. */
    private static void useDevice(DaoSession db, String cookie) throws Exception {
        // Reflection replaces the private static sDaoSession in MyApp; the tests rely on
        // MyApp.getDaoSession and the table helpers reading that field afterwards.
        Field field = MyApp.class.getDeclaredField("sDaoSession");
        field.setAccessible(true);
        field.set(null, db);
        // The cookie moves together with the database, because each device keeps its own server
        // session.
        SmartPref.put("KEY_COOKIE", cookie);
    }

    /** The other device: an empty database of its own, with no session yet. */
    private static void useNewDevice() throws Exception {
        // A separate database file with identity scope None, so greenDAO keeps no cached entity
        // objects between queries.
        useDevice(new DaoMaster(new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "device_b.db")
                .getWritableDb()).newSession(IdentityScopeType.None), "");
    }

    /**
     * Writes one type-0 entry into the book, stamped with the current time, through the app's own
     * save path so that the next syncData pushes it.
     */
    private static AccountsTable entry(UserAccountsTable book, String main, String sub, double price) {
        AccountsTable a = new AccountsTable();
        a.setUserId(book.getUserId());
        a.setAccountsUUID(book.getUUID());
        a.setAccountsType(0);
        a.setMainCategory(main);
        a.setSubCategory(sub);
        a.setPrice(price);
        a.setAccountsTs(System.currentTimeMillis());
        a.setRemark("");
        MyAppUtils.saveAccounts(a);
        return a;
    }

    /**
     * Device A creates a book with two entries and syncs. Device B pulls them, edits one, deletes
     * one, deletes a main category, adds an entry and a second book, and syncs. A's next sync must
     * show every change and leave no sync rows waiting.
     */
    @Test
    public void twoDevicesSeeEachOthersNewEditedAndDeletedData() throws Exception {
        long userId = login().getUser_id();
        UserAccountsTable book = UserAccountsTable.createUserAccounts(userId);
        MyApp.initCategory(book);
        AccountsTable lunch = entry(book, "餐饮", "午餐", 25);
        AccountsTable taxi = entry(book, "交通", "打车", 30);
        MyAppUtils.syncData(false);
        // Captured now, because useNewDevice swaps both the session and the cookie.
        DaoSession deviceA = MyApp.getDaoSession();
        String cookieA = SmartPref.getSPUtils().getString("KEY_COOKIE");

        useNewDevice();
        login();
        MyAppUtils.syncData(false);
        // The book is found on B by A's UUID, so the pull kept the UUID rather than making a new
        // book.
        UserAccountsTable bookB = UserAccountsTable.getUserAccounts(userId, book.getUUID());
        assertEquals(2, AccountsTable.getAllAccounts(bookB).size());
        AccountsTable lunchB = AccountsTable.getAccounts(userId, lunch.getUUID(), book.getUUID());
        lunchB.setPrice(28d);
        MyAppUtils.saveAccounts(lunchB);
        // Deleting through the entities must also record the change, since A later expects both
        // rows gone.
        AccountsTable.getAccounts(userId, taxi.getUUID(), book.getUUID()).delete();
        MainCategoryTable.getMainCategory(bookB, 0, "娱乐").delete();
        AccountsTable salary = entry(bookB, "工资", "奖金", 500);
        UserAccountsTable trip = UserAccountsTable.createUserAccounts(userId, "旅行", "accounts_cover_1");
        MyAppUtils.syncData(false);

        useDevice(deviceA, cookieA);
        MyAppUtils.syncData(false);
        assertEquals(28d, AccountsTable.getAccounts(userId, lunch.getUUID(), book.getUUID()).getPrice(), 0);
        assertNull(AccountsTable.getAccounts(userId, taxi.getUUID(), book.getUUID()));
        assertNotNull(AccountsTable.getAccounts(userId, salary.getUUID(), book.getUUID()));
        assertNull(MainCategoryTable.getMainCategory(book, 0, "娱乐"));
        assertEquals("旅行", UserAccountsTable.getUserAccounts(userId, trip.getUUID()).getName());
        // After pulling B's changes, nothing is left waiting to push on A.
        assertTrue(AccountsSyncTable.queryWaitSyncData(userId).isEmpty());
    }

    /**
     * Device A writes an entry under 交通-打车 without syncing it, while device B, which already has
     * the categories, deletes that sub category and syncs.
     */
    @Test
    public void anEntryWrittenWhileItsSubCategoryIsDeletedElsewhereReachesTheOtherDevice() throws Exception {
        long userId = login().getUser_id();
        UserAccountsTable book = UserAccountsTable.createUserAccounts(userId);
        MyApp.initCategory(book);
        MyAppUtils.syncData(false);
        DaoSession deviceA = MyApp.getDaoSession();
        String cookieA = SmartPref.getSPUtils().getString("KEY_COOKIE");
        // Written after A's sync, so only A holds this entry when B deletes its sub category.
        AccountsTable taxi = entry(book, "交通", "打车", 30);

        useNewDevice();
        login();
        MyAppUtils.syncData(false);
        DaoSession deviceB = MyApp.getDaoSession();
        String cookieB = SmartPref.getSPUtils().getString("KEY_COOKIE");
        SubCategoryTable.getSubCategory(UserAccountsTable.getUserAccounts(userId, book.getUUID()), 0, "交通", "打车").delete();
        MyAppUtils.syncData(false);

        useDevice(deviceA, cookieA);
        MyAppUtils.syncData(false);
        // After pulling the deletion, A's entry keeps its row but its sub category becomes empty.
        assertEquals("", AccountsTable.getAccounts(userId, taxi.getUUID(), book.getUUID()).getSubCategory());

        useDevice(deviceB, cookieB);
        MyAppUtils.syncData(false);
        // Back on B the entry arrives despite the missing category, with its price intact and an
        // empty main category.
        AccountsTable onB = AccountsTable.getAccounts(userId, taxi.getUUID(), book.getUUID());
        assertNotNull(onB);
        assertEquals("", onB.getMainCategory());
        assertEquals(30d, onB.getPrice(), 0);
    }

    /**
     * Sync must report failure when every request is answered with status 200 and an HTML body
     * instead of the expected data.
     */
    @Test
    public void aSyncAnsweredWithAnErrorPageFails() throws Exception {
        login();
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            // A success status, so only the body can show that the answer is wrong.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        // Switched after login, so the session already exists and only the sync requests reach
        // this server.
        Config.SERVER_URL = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
        AtomicReference<String> failure = new AtomicReference<>();
        MyAppUtils.syncData(false, new MyCallBack() {
            @Override
            public void onFail(String msg) {
                failure.set(msg);
            }
        });
        proxy.stop(0);
        // Read right after syncData returns, so the callback has to have run by then.
        assertNotNull(failure.get());
    }

    /**
     * After two syncs the server holds the entry at 28 with a newer version. The device is then
     * made to think its row is still at version 0 and edits the entry to 99.
     */
    @Test
    public void aPushOnAStaleVersionIsRefusedAndTheRetryTakesTheServerCopy() throws Exception {
        long userId = login().getUser_id();
        UserAccountsTable book = UserAccountsTable.createUserAccounts(userId);
        AccountsTable lunch = entry(book, "", "", 25);
        MyAppUtils.syncData(false);
        lunch.setPrice(28d);
        MyAppUtils.saveAccounts(lunch);
        MyAppUtils.syncData(false);

        // The answer to the last push was lost: the device still holds version 0 of a row that is
        // at 1 on the server, and edits it again.
        MyApp.getDaoSession().getDatabase().execSQL("UPDATE ACCOUNTS_SYNC_TABLE SET LAST_VERSION = ?", new Object[]{0});
        lunch.setPrice(99d);
        MyAppUtils.saveAccounts(lunch);
        MyAppUtils.syncData(false);

        AccountsTable local = AccountsTable.getAccounts(userId, lunch.getUUID(), book.getUUID());
        // The refused edit is dropped: the entry returns to the server's 28 rather than the local
        // 99, and no sync row is left waiting.
        assertEquals(28d, local.getPrice(), 0);
        List<AccountsSyncTable> waiting = AccountsSyncTable.queryWaitSyncData(userId);
        assertTrue(waiting.isEmpty());
    }
}
