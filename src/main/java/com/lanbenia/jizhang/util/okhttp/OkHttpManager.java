/*
 * Builds one OkHttpClient, lazily on the first getInstance, with a cookie jar backed by SmartPref,
 * so every request shares the stored session. The sync calls go through execute and hand the
 * caller only successful responses, while the async calls enqueue on OkHttp's dispatcher. The
 * Activity forms route their results through runOnMain, which posts to the shared main Handler. It
 * drops the callback if the activity is null, finishing or destroyed when the callback runs. The
 * main Handler and the three-thread pool are static and are created on first request.
 */
package com.lanbenia.jizhang.util.okhttp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.MyCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one HTTP client. It keeps the login session: the server's cookies are stored in pref
 * KEY_COOKIE (one "url cookie" line each) and sent with every call to the host that set them.
 * The sync forms return null when the call fails. The callbacks of the forms without an Activity
 * run on OkHttp's worker thread; those of the forms with an Activity run on the main thread.
 */
public class OkHttpManager {

    private static final String KEY_COOKIE = "KEY_COOKIE";
    /**
     * Content type for postJsonBySync: JSON in UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * volatile so that the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile OkHttpManager sInstance;
    private static Handler sMainHandler;
    private static ExecutorService sFixedPool;

    private final OkHttpClient mClient;

    private OkHttpManager() {
        // The cookie jar is the only setting made here; timeouts and everything else keep OkHttp's
        // defaults.
        mClient = new OkHttpClient.Builder().cookieJar(new PrefCookieJar()).build();
    }

    public static OkHttpManager getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpManager.class) {
                // Checked again under the lock because two threads may both pass the first check.
                if (sInstance == null) {
                    sInstance = new OkHttpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Created on first use from any thread, always bound to the main looper; runOnMain posts every
     * activity callback through it.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static synchronized ExecutorService getFixedPool() {
        if (sFixedPool == null) {
            // At most three threads; further tasks wait in the queue.
            sFixedPool = Executors.newFixedThreadPool(3);
        }
        return sFixedPool;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Sends an empty form body.
     */
    public Response postBySync(String url) {
        return postBySync(url, Collections.<String, String>emptyMap());
    }

    /**
     * The caller must close a returned Response. Null means either a network error or a non-2xx
     * status.
     */
    public Response postBySync(String url, Map<String, String> form) {
        return execute(new Request.Builder().url(url).post(formBody(form)).build());
    }

    /**
     * Sends json as the raw body; the result follows the same rules as the form version.
     */
    public Response postJsonBySync(String url, String json) {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build());
    }

    /**
     * The callback runs on OkHttp's thread and must close the response itself.
     */
    public void post(String url, Callback callback) {
        mClient.newCall(new Request.Builder().url(url).post(formBody(Collections.<String, String>emptyMap())).build())
                .enqueue(callback);
    }

    public void post(String url, Pair<String, String> field, Callback callback) {
        // Sends one form field, with first as the name and second as the value.
        FormBody body = new FormBody.Builder().add(field.first, field.second).build();
        mClient.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }

    /**
     * The body is read on the worker thread; both callbacks then run on the main thread, unless
     * the activity is gone by then.
     */
    public void post(final Activity activity, String url, final Callback callback) {
        mClient.newCall(new Request.Builder().url(url).post(formBody(Collections.<String, String>emptyMap())).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        runOnMain(activity, new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(call, e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Call call, Response response) throws IOException {
                        // The body is read here on the worker thread and copied into an in-memory
                        // body. The callback can then read it on the main thread after the network
                        // body is closed.
                        final Response buffered;
                        try (ResponseBody body = response.body()) {
                            buffered = response.newBuilder()
                                    .body(ResponseBody.create(body.contentType(), body.bytes())).build();
                        }
                        runOnMain(activity, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onResponse(call, buffered);
                                } catch (IOException e) {
                                    callback.onFailure(call, e);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Loads an image by GET; the callback runs on the main thread.
     */
    public void loadImage(final Activity activity, final String url, final MyCallBack<Bitmap> callBack) {
        // A plain GET; the session cookies are sent with it too.
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnMain(activity, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap;
                try (ResponseBody body = response.body()) {
                    byte[] bytes = body.bytes();
                    // A non-2xx status gives no bitmap. So do bytes that BitmapFactory cannot
                    // decode, since it then returns null.
                    bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                }
                runOnMain(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            callBack.onSuccess(bitmap);
                        } else {
                            // The failure message here is the url, not an error text.
                            callBack.onFail(url);
                        }
                    }
                });
            }
        });
    }

    private Response execute(Request request) {
        try {
            Response response = mClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return response;
            }
            // A non-2xx response is closed here so its connection is released, and the caller sees
            // null just as for a network error.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static FormBody formBody(Map<String, String> form) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // A null value is sent as an empty string, so a key "a" mapped to null posts "a=".
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build();
    }

    private static void runOnMain(final Activity activity, final Runnable runnable) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The activity is checked when the runnable runs, not when it is posted, since the
                // response may arrive after the activity has closed. With a null activity the
                // callback never runs.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                runnable.run();
            }
        });
    }

    /**
     * Keeps the cookies in pref KEY_COOKIE, so the session outlives the process and is dropped
     * when the pref is cleared at logout.
     */
    static class PrefCookieJar implements CookieJar {

        /**
         * Rewrites the whole pref. Each stored line is kept unless it fails to parse or a new
         * cookie shares its name, domain and path; then each new cookie still in date is appended.
         * If sid=1 is stored for a host, receiving sid=2 replaces that line, while receiving an
         * already expired sid removes it. Both methods are synchronized, so two responses cannot
         * read the same old lines and lose each other's update.
         */
        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<String> lines = new ArrayList<>();
            for (String line : readLines()) {
                Cookie old = parse(line);
                // A line that cannot be parsed counts as replaced and is dropped.
                boolean replaced = old == null;
                for (Cookie c : cookies) {
                    if (old != null && c.name().equals(old.name()) && c.domain().equals(old.domain())
                            && c.path().equals(old.path())) {
                        replaced = true;
                    }
                }
                if (!replaced) {
                    lines.add(line);
                }
            }
            for (Cookie c : cookies) {
                if (c.expiresAt() > System.currentTimeMillis()) {
                    // Each line is the request url, a space, then the cookie in Set-Cookie form;
                    // parse splits at the first space.
                    lines.add(url + " " + c);
                }
            }
            SmartPref.put(KEY_COOKIE, TextUtils.join("\n", lines));
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            for (String line : readLines()) {
                Cookie c = parse(line);
                // Expired lines stay in the pref until the next save but are no longer sent.
                // matches checks domain, path and the secure flag against the request url.
                if (c != null && c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
                    result.add(c);
                }
            }
            return result;
        }

        private static String[] readLines() {
            String saved = SmartPref.getSPUtils().getString(KEY_COOKIE, "");
            // An empty pref gives no lines rather than one empty line.
            return TextUtils.isEmpty(saved) ? new String[0] : saved.split("\n");
        }

        private static Cookie parse(String line) {
            int space = line.indexOf(' ');
            // The stored url supplies the default domain and path when the cookie text is parsed
            // back; a line with no space or a bad url gives null.
            HttpUrl url = space < 0 ? null : HttpUrl.parse(line.substring(0, space));
            return url == null ? null : Cookie.parse(url, line.substring(space + 1));
        }
    }
}
