package com.lanbenia.jizhang.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, then an optional step on the main thread. Tasks that pass the same lock class
 * run one after another, in the order they were started; tasks without a lock run at once.
 */
public class NonBlockTask {

    private static final Map<Class<?>, Executor> LOCK_EXECUTORS = new HashMap<>();
    private static final Executor FREE_EXECUTOR = Executors.newCachedThreadPool();

    private final Runnable background;
    private final Runnable ui;
    private final Class<?> lock;

    public NonBlockTask(Runnable background, Class<?> lock) {
        this(background, null, lock);
    }

    public NonBlockTask(Runnable background, Runnable ui) {
        this(background, ui, null);
    }

    public NonBlockTask(Runnable background, Runnable ui, Class<?> lock) {
        this.background = background;
        this.ui = ui;
        this.lock = lock;
    }

    public static NonBlockTask start(CanCancelUiRunnable background, Runnable ui, Class<?> lock) {
        NonBlockTask task = new NonBlockTask(background, ui, lock);
        task.start();
        return task;
    }

    public void start() {
        executor(lock).execute(new Runnable() {
            @Override
            public void run() {
                background.run();
                if (ui != null && !isCancelled(background)) {
                    new Handler(Looper.getMainLooper()).post(ui);
                }
            }
        });
    }

    static boolean isCancelled(Runnable background) {
        return background instanceof CanCancelUiRunnable && ((CanCancelUiRunnable) background).cancelled;
    }

    private static synchronized Executor executor(Class<?> lock) {
        if (lock == null) {
            return FREE_EXECUTOR;
        }
        Executor executor = LOCK_EXECUTORS.get(lock);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            LOCK_EXECUTORS.put(lock, executor);
        }
        return executor;
    }

    /**
     * Background work that can call off the main-thread step that follows it.
     */
    public static abstract class CanCancelUiRunnable implements Runnable {
        private volatile boolean cancelled;

        public void cancelUiRunnable() {
            cancelled = true;
        }
    }
}
