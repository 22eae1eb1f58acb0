package com.lanbenia.jizhang.util;

import android.app.Activity;

import com.lanbenia.jizhang.main.ui.dialog.LoadingDialog;

/**
 * Runs a task on the calling (worker) thread and returns when it is done, showing a loading dialog meanwhile.
 */
public class LoadingWithTask {

    public static void start(Activity activity, Runnable task) {
        start(activity, task, null);
    }

    public static void start(final Activity activity, Runnable task, final String tip) {
        final LoadingDialog[] dialog = new LoadingDialog[1];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog[0] = new LoadingDialog(activity, tip);
                Utils.showDialog(dialog[0]);
            }
        });
        try {
            task.run();
        } finally {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.dismissDialog(dialog[0]);
                }
            });
        }
    }
}
