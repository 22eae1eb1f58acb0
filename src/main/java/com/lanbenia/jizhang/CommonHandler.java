package com.lanbenia.jizhang;

import android.os.Handler;
import android.os.Message;

public abstract class CommonHandler<T> extends Handler {

    private T mContent;

    public CommonHandler(T content) {
        mContent = content;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped while the held content is null.
        if (null == mContent) return;
        handleMessage(mContent, msg);
    }

    protected abstract void handleMessage(T content, Message msg);
}
