package com.azhon.appupdate.listener;

import java.io.File;

/**
 * Replacement of the AppUpdate library's download listener, written from the app's calls
 * (MyAppUtils.MyOnDownloadListener). The calls come on the main thread.
 */
public interface OnDownloadListener {

    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
