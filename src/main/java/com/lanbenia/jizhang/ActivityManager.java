/*
 * Keeps one shared last-in-first-out stack of open activities, with the top as the most recently
 * added. BaseActivity pushes each activity in onCreate and removes it when it finishes or is
 * destroyed, so the stack mirrors the activities that are still alive. The finish methods take
 * activities off the stack before or while calling finish on them. The stack is a plain field with
 * no locking, so calls are expected on the main thread.
 */
package com.lanbenia.jizhang;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理类
 */
public class ActivityManager {

    /**
     * Holder idiom: the instance is created on the first getInstance call, when the JVM loads this
     * nested class.
     */
    private static class SingletonHolder {
        private static final ActivityManager INSTANCE = new ActivityManager();
    }

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 声明一个存储Activity的栈
     */
    private Stack<Activity> mStack = new Stack<>();

    /**
     * 获取Activity栈中Activity的个数
     *
     * @return int
     */
    public int size() {
        return mStack.size();
    }

    /**
     * 获取Activity栈的当前信息，主要用于检查当前项目的Activity栈里堆积了哪些Activity
     *
     * @return String
     */
    public String getStackInfo() {
        // Iterates from the bottom of the stack to the top, one activity per line, skipping null
        // entries.
        StringBuilder sb = new StringBuilder();
        for (Activity a : mStack) {
            if (a != null) {
                sb.append(a.toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * 添加一个Activity到Stack栈
     *
     * @param a Activity
     */
    public void addActivity(Activity a) {
        mStack.push(a);
    }

    /**
     * 从Stack栈中删除一个Activity
     *
     * @param a Activity
     */
    public void removeActivity(Activity a) {
        mStack.remove(a);
    }

    /**
     * 返回Activity栈中的栈顶Activity，但是栈顶的不会出栈
     *
     * @return Activity
     */
    public Activity getTopActivity() throws Exception {
        if (mStack.isEmpty()) {
            throw new Exception("Activity 栈为空");
        } else {
            // peek leaves the activity on the stack; an empty stack is reported by the exception
            // above instead of the EmptyStackException that peek would throw.
            return mStack.peek();
        }
    }

    /** 弹出栈顶Activity，并finish */
    public void finishTopActivity() {
        if (!mStack.isEmpty()) {
            Activity a = mStack.pop();
            if (a != null) {
                a.finish();
            }
        }
    }

    /**
     * 关闭指定的Activity，并finish
     *
     * @param a Activity
     */
    public void finishTargetActivity(Activity a) {
        if (mStack.isEmpty()) return;
        try {
            mStack.remove(a);
        } catch (Exception e) {
            // finally 中仍会 finish
            return;
        } finally {
            if (a != null) a.finish();
        }
    }

    /**
     * 弹出指定的Activity相同class的所有Activity并将其finish
     *
     * @param c Class
     */
    public void finishAllTargetActivityClass(Class<?> c) {
        // The iterator's remove is used instead of mStack.remove so the stack can change during
        // the loop without a ConcurrentModificationException.
        Iterator<Activity> i = mStack.iterator();
        while (i.hasNext()) {
            Activity a = i.next();
            if (null != a) {
                if (a.getClass().equals(c)) {
                    i.remove();
                    a.finish();
                }
            }
        }
    }

    /**
     * 弹出class与指定class不同的所有Activity并finish
     *
     * @param c Class
     */
    public void finishAllOtherTargetActivityClass(Class<?> c) {
        Iterator<Activity> i = mStack.iterator();
        while (i.hasNext()) {
            Activity a = i.next();
            if (null != a) {
                if (!a.getClass().equals(c)) {
                    i.remove();
                    a.finish();
                }
            }
        }
    }

    /**
     * 关闭栈中最靠近栈顶的指定class的Activity
     *
     * @param c Class
     */
    public void finishTopTargetActivityClass(Class<?> c) {
        // The stack iterates from the bottom up, so the last match is the one nearest the top.
        // With [Main, List, Detail, List] and c = List, target ends as the top List.
        Activity target = null;
        for (Activity a : mStack) {
            if (a != null && a.getClass().equals(c)) {
                target = a;
            }
        }
        if (target != null) {
            finishTargetActivity(target);
        }
    }

    /** 
     * 从栈顶开始依次弹出并finish，直到遇到指定的Activity为止（指定的Activity保留在栈中）
     *
     * @param a Activity
     */
    public void finishAllTopTargetActivity(Activity a) {
        // search returns -1 when the activity is not on the stack; returning here leaves the stack
        // and every activity untouched.
        if (a != null && mStack.search(a) == -1) return;
        while (mStack.peek() != null) {
            Activity out = mStack.pop();
            if (out != null && out.equals(a)) {
                // The target is pushed back so it stays on the stack as the new top.
                mStack.push(out);
                return;
            } else if (out != null) {
                out.finish();
            }
        }
    }

    /**
     * 弹出栈中除指定Activity外的所有Activity并finish
     *
     * @param a Activity
     */
    public void finishOtherActivity(Activity a) {
        Iterator<Activity> i = mStack.iterator();
        while (i.hasNext()) {
            Activity s = i.next();
            if (null != s && !s.equals(a)) {
                i.remove();
                s.finish();
            }
        }
    }

    /**
     *  从栈底开始查找第一个指定class的Activity，
     *  找到则关闭其上方的所有Activity，找不到则不处理。
     *
     * @param c Class
     */
    public void finishAllTopTargetActivityClass(Class<?> c) {
        // Unlike finishTopTargetActivityClass, this stops at the first match from the bottom. With
        // [Main, List, Detail, List] and c = List, the lower List is kept and Detail and the top
        // List are finished.
        Iterator<Activity> iterator = mStack.iterator();
        boolean notFound = true;
        Activity target = null;
        while (iterator.hasNext()) {
            Activity a = iterator.next();
            if (null != a) {
                if (a.getClass().equals(c)) {
                    notFound = false;
                    target = a;
                    break;
                }
            }
        }
        if (notFound){
            return;
        }
        finishAllTopTargetActivity(target);
    }

    /** 
     * 弹出栈中的所有所有Activity并finish
     */
    public void finishAllActivity() {
        // Pops from the top, so activities are finished in reverse order of opening.
        while (mStack.size() > 0) {
            Activity a = mStack.pop();
            if (a != null) a.finish();
        }
    }
}
