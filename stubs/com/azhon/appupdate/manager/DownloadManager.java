/*
 * Collects the APK settings through chained setters; download() then shows an UpdateDialog when
 * the context is an Activity and copies apkUrl into the cache dir on a thread named apk-download,
 * posting start, downloading, done or error to the listener through the main-thread handler.
 * Unlike the library, the download begins at once instead of waiting for the dialog's update
 * button. The version code is never compared with the installed one, the MD5 is never checked, the
 * small icon is never used, and no notification or install step follows.
 */
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.dialog.UpdateDialog;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement of the AppUpdate library's download manager, written from the app's calls
 * (MyAppUtils.startUpdate). download() shows an UpdateDialog when started from an Activity and
 * downloads apkUrl into the app's cache dir as apkName on a worker thread; the listener hears
 * start, downloading, done(file) or error on the main thread. Installing the APK is a device's job:
 * this replacement stops at done.
 */
public class DownloadManager {

    private static DownloadManager sManager;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UpdateConfiguration mConfiguration = new UpdateConfiguration();
    private String mApkUrl;
    private String mApkName;
    private int mSmallIcon;
    private int mApkVersionCode;
    private String mApkVersionName;
    private String mApkMD5;
    private String mApkDescription;
    private UpdateDialog mDialog;

    private DownloadManager(Context context) {
        mContext = context;
    }

    /**
     * Starts a new set of download settings for this context.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        // Makes a new manager on every call, replacing the stored one, whereas the library's
        // getInstance(Context) keeps handing back a single shared instance once it exists.
        sManager = new DownloadManager(context);
        return sManager;
    }

    /**
     * The manager made by the last getInstance(Context), or null.
     */
    public static synchronized DownloadManager getInstance() {
        return sManager;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        mConfiguration = configuration;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        mApkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkName(String apkName) {
        mApkName = apkName;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public DownloadManager setApkVersionCode(int apkVersionCode) {
        mApkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        mApkVersionName = apkVersionName;
        return this;
    }

    public DownloadManager setApkMD5(String apkMD5) {
        mApkMD5 = apkMD5;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        mApkDescription = apkDescription;
        return this;
    }

    /**
     * The dialog shown by download(), or null when download() was not started from an Activity.
     */
    public UpdateDialog getDefaultDialog() {
        return mDialog;
    }

    public void download() {
        if (mContext instanceof Activity) {
            mDialog = new UpdateDialog(mContext, mApkVersionName, mApkDescription, mConfiguration.isForcedUpgrade());
            mDialog.show();
        }
        final File apk = new File(mContext.getCacheDir(), mApkName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        OnDownloadListener listener = mConfiguration.getOnDownloadListener();
                        if (listener != null) listener.start();
                    }
                });
                try {
                    fetch(apk);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null && !mConfiguration.isForcedUpgrade()) mDialog.dismiss();
                            OnDownloadListener listener = mConfiguration.getOnDownloadListener();
                            if (listener != null) listener.done(apk);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) mDialog.dismiss();
                            OnDownloadListener listener = mConfiguration.getOnDownloadListener();
                            if (listener != null) listener.error(e);
                        }
                    });
                }
            }
        }, "apk-download").start();
    }

    private void fetch(File apk) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + mApkUrl);
            }
            final int max = conn.getContentLength();
            int progress = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    progress += len;
                    final int done = progress;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) mDialog.setProgress(max, done);
                            OnDownloadListener listener = mConfiguration.getOnDownloadListener();
                            if (listener != null) listener.downloading(max, done);
                        }
                    });
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Lets go of the context (the home screen calls it when it is destroyed): closes the dialog and forgets this manager.
     */
    public void release() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        mDialog = null;
        synchronized (DownloadManager.class) {
            if (sManager == this) sManager = null;
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
