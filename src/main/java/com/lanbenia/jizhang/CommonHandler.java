/*
 * Handler that holds its target through a weak reference, so queued messages do not keep the
 * target reachable, and passes each message with the live target to subclasses.
 */
package com.lanbenia.jizhang;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class CommonHandler<T> extends Handler {

    private final WeakReference<T> mContent;

    public CommonHandler(T content) {
        mContent = new WeakReference<>(content);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped once the content is gone.
        T content = mContent.get();
        if (null == content) return;
        handleMessage(content, msg);
    }

    protected abstract void handleMessage(T content, Message msg);
}
