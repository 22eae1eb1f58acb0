/*
 * Replacement for the SmartSwipe library (com.billy.android.swipe), which is not available here. Written from
 * the app's calls only: wrap a view, add swipe consumers, pull-down / pull-up paging (SmartSwipeRefresh).
 */
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the wrapped view and hands touch events to its consumers; the first consumer that takes a drag gets
 * the rest of that gesture.
 */
public class SmartSwipeWrapper extends FrameLayout {

    private final List<SwipeConsumer> mConsumers = new ArrayList<>();
    private SwipeConsumer mActive;

    public SmartSwipeWrapper(Context context) {
        super(context);
    }

    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        mConsumers.add(consumer);
        consumer.onAttachToWrapper(this);
        return consumer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return offer(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mActive == null) {
            offer(ev);
        }
        if (mActive != null) {
            mActive.onTouchEvent(ev);
        }
        // Keeps the gesture when no child took its start.
        return true;
    }

    private boolean offer(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mActive = null;
        }
        for (SwipeConsumer consumer : mConsumers) {
            if (consumer.shouldStartDrag(ev)) {
                mActive = consumer;
                return true;
            }
        }
        return false;
    }
}
