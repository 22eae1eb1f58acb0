/*
 * Tests of user calls and the update check against a LocalServer, started before each test and
 * stopped after it, with Config.SERVER_URL pointed at the port that start returns. OkHttp
 * callbacks hand response bodies to the test thread through a blocking queue. The call that is
 * bound to an activity is awaited by pumping the main looper with idleUntil. The update test makes
 * the server offer an apk and then compares the downloaded bytes with the file it served.
 */
package com.lanbenia.jizhang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;

import com.blankj.utilcode.util.AppUtils;
import com.lanbenia.jizhang.main.data.model.TaskResult;
import com.lanbenia.jizhang.main.data.model.UpdateBean;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The user calls and the update check against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Config.SERVER_URL is static, so it is set again for each test to the new server's port.
        Config.SERVER_URL = "http://127.0.0.1:" + LocalServer.start(0) + "/";
        // A bare Activity serves as the context that the activity-bound calls and the update check
        // need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Unlike await in the other tests, this gives a fixed 10 seconds of real time and runs
        // only the looper tasks that are already due.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void anEditedNicknameIsWhatTheProfileShowsNext() throws Exception {
        ServerSyncTest.login();
        // Each of the two calls puts one body in the queue; a failure puts its exception text
        // there instead.
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(2);
        Callback keepBody = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                bodies.add(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                bodies.add(response.body().string());
            }
        };
        OkHttpManager.getInstance().post(Config.getUserApi("edit_user_nickname/"), new Pair<>("nickname", "小明"), keepBody);
        // The first call is awaited with poll on the test thread, for up to 10 seconds.
        assertTrue(GsonUtil.getGson().fromJson(bodies.poll(10, TimeUnit.SECONDS), TaskResult.class).isSuccessful());

        // The result of this activity-bound call is awaited with idleUntil before it is polled,
        // because the main looper has to be pumped.
        OkHttpManager.getInstance().post(activity, Config.getUserApi("query_user_info/"), keepBody);
        idleUntil(() -> !bodies.isEmpty());
        assertEquals("小明", GsonUtil.getGson().fromJson(bodies.poll(), UserInfo.class).getNickname());
    }

    @Test
    public void theUpdateCheckFindsANewerVersionAndDownloadsIt() throws Exception {
        // Resets the shown-update flag so the check runs in this test.
        MyApp.setIsShowedAppUpdate(false);
        int current = AppUtils.getAppVersionCode();
        File served = File.createTempFile("served", ".apk");
        Files.write(served.toPath(), new byte[]{'P', 'K', 3, 4, 42});
        // When the server offers the current version code, the check returns no update info.
        LocalServer.setUpdate(current, "1.0", "", false, served);
        assertNull(MyAppUtils.checkAppUpdate(activity, true).second);

        // A version code one above the current one makes the check return the new version's info.
        LocalServer.setUpdate(current + 1, "2.0", "修复问题", false, served);
        UpdateBean.InfoBean info = MyAppUtils.checkAppUpdate(activity, true).second;
        assertEquals("2.0", info.getNew_version());

        // The download is taken as finished once an MD5 is stored under the key named for the
        // version.
        idleUntil(() -> !SmartPref.getSPUtils().getString("KEY_APK_MD5" + info.getNew_version()).isEmpty());
        File apk = new File(activity.getCacheDir(), activity.getString(R.string.app_name) + ".apk");
        // The apk is saved in the cache directory, named after the app name, and must match the
        // served bytes exactly.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
    }
}
