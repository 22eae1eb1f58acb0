/*
 * Shows a LoadingDialog on the calling thread, then runs the background work through NonBlockTask,
 * one at a time with other tasks of the same lock class. The follow-up posted to the main thread
 * closes the dialog, then runs the optional ui step.
 */
package com.lanbenia.jizhang.util;

import android.app.Activity;

import com.lanbenia.jizhang.main.ui.dialog.LoadingDialog;

/**
 * A NonBlockTask that shows a loading dialog on the activity until its work is done.
 */
public class LoadingActivityTask {

    public static void start(Activity activity, Runnable background, Class<?> lock) {
        start(activity, background, null, lock, null);
    }

    public static void start(Activity activity, Runnable background, Runnable ui, Class<?> lock) {
        start(activity, background, ui, lock, null);
    }

    public static void start(Activity activity, final Runnable background, final Runnable ui, Class<?> lock, String loadingText) {
        final LoadingDialog dialog = new LoadingDialog(activity, loadingText);
        Utils.showDialog(dialog);
        new NonBlockTask(background, new Runnable() {
            @Override
            public void run() {
                Utils.dismissDialog(dialog);
                // Checked again here because the background may be cancelled after this step was
                // posted.
                if (ui != null && !NonBlockTask.isCancelled(background)) {
                    ui.run();
                }
            }
        }, lock).start();
    }
}
