package com.lanbenia.jizhang.util;

/**
 * Result of a task; override what you need.
 */
public abstract class MyCallBack<T> {

    public void onSuccess(T data) {
    }

    public void onFail(String msg) {
    }
}
