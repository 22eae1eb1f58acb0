/*
 * Replacement for the SmartSwipe library (com.billy.android.swipe), which is not available here. Written from
 * the app's calls only: wrap a view, add swipe consumers, pull-down / pull-up paging (SmartSwipeRefresh).
 */
package com.billy.android.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A drag on the wrapper in one of four directions, opened up to getOpenDistance(direction) pixels.
 * LEFT opens with a drag to the right (from the left side), TOP with a drag down, and so on. A subclass says how
 * far each direction opens and moves its views as the distance changes.
 */
public abstract class SwipeConsumer {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_TOP = 4;
    public static final int DIRECTION_BOTTOM = 8;

    protected SmartSwipeWrapper mWrapper;
    /** The direction dragged or open, 0 when closed. */
    protected int mDirection;
    protected int mDistance;
    protected boolean mDragging;
    private boolean mOpened;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownDistance;
    private ValueAnimator mAnimator;

    public void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        mWrapper = wrapper;
        mTouchSlop = ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop();
    }

    /**
     * How far the direction opens; 0 when it can not be dragged now.
     */
    protected abstract int getOpenDistance(int direction);

    /**
     * Moves the views for the direction and distance.
     */
    protected abstract void onDistanceChanged(int direction, int distance);

    /**
     * A drag was let go: opens past half way, closes otherwise.
     */
    protected void onReleased(int direction, int distance) {
        if (distance * 2 >= getOpenDistance(direction)) {
            smoothOpen(direction);
        } else {
            smoothClose();
        }
    }

    protected void onOpened(int direction) {
    }

    protected void onClosed(int direction) {
    }

    public void smoothLeftOpen() {
        smoothOpen(DIRECTION_LEFT);
    }

    public void smoothOpen(int direction) {
        mDirection = direction;
        animateTo(getOpenDistance(direction));
    }

    public void smoothClose() {
        animateTo(0);
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Watches the gesture; true once it is a drag this consumer takes.
     */
    boolean shouldStartDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || (mAnimator != null && mAnimator.isRunning())) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.max(Math.abs(dx), Math.abs(dy)) < mTouchSlop) {
            return false;
        }
        int direction = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT)
                : (dy > 0 ? DIRECTION_TOP : DIRECTION_BOTTOM);
        if (mDirection != 0) {
            // Opened: only a drag along the open direction's axis moves it.
            boolean horizontal = (mDirection & (DIRECTION_LEFT | DIRECTION_RIGHT)) != 0;
            if (horizontal != ((direction & (DIRECTION_LEFT | DIRECTION_RIGHT)) != 0)) return false;
            direction = mDirection;
        }
        if (getOpenDistance(direction) <= 0) {
            return false;
        }
        mDirection = direction;
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownDistance = mDistance;
        mDragging = true;
        return true;
    }

    void onTouchEvent(MotionEvent ev) {
        if (!mDragging) return;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            float delta = mDirection == DIRECTION_LEFT ? dx : mDirection == DIRECTION_RIGHT ? -dx
                    : mDirection == DIRECTION_TOP ? dy : -dy;
            setDistance((int) Math.max(0, Math.min(getOpenDistance(mDirection), mDownDistance + delta)));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            onReleased(mDirection, mDistance);
        }
    }

    private void setDistance(int distance) {
        mDistance = distance;
        onDistanceChanged(mDirection, distance);
    }

    private void animateTo(final int target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mDistance, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setDistance((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                int direction = mDirection;
                mOpened = target > 0;
                if (mOpened) {
                    onOpened(direction);
                } else {
                    mDirection = 0;
                    onClosed(direction);
                }
            }
        });
        mAnimator.start();
    }
}
