/*
 * Replacement for the SmartSwipe library (com.billy.android.swipe), which is not available here. Written from
 * the app's calls only: wrap a view, add swipe consumers, pull-down / pull-up paging (SmartSwipeRefresh).
 */
package com.billy.android.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull down at the top (pull right at the start when horizontal) to refresh, pull up at the end to load more.
 * The header or footer comes from the default view creator and stays open until finished() is called.
 */
public class SmartSwipeRefresh {

    private static SmartSwipeRefreshViewCreator sCreator;

    private final View mContentView;
    private final boolean mHorizontal;
    private final SmartSwipeRefreshHeader mHeader;
    private final SmartSwipeRefreshFooter mFooter;
    private SmartSwipeRefreshDataLoader mDataLoader;
    private final RefreshConsumer mConsumer = new RefreshConsumer();

    public static void setDefaultRefreshViewCreator(SmartSwipeRefreshViewCreator creator) {
        sCreator = creator;
    }

    public static SmartSwipeRefresh scaleMode(View contentView, boolean horizontal) {
        return new SmartSwipeRefresh(contentView, horizontal);
    }

    private SmartSwipeRefresh(View contentView, boolean horizontal) {
        Context context = contentView.getContext();
        mContentView = contentView;
        mHorizontal = horizontal;
        mHeader = sCreator.createRefreshHeader(context);
        mFooter = sCreator.createRefreshFooter(context);
        SmartSwipeWrapper wrapper = SmartSwipe.wrap(contentView);
        int w = horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        int h = horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        wrapper.addView(mHeader.getView(), new FrameLayout.LayoutParams(w, h, horizontal ? Gravity.START : Gravity.TOP));
        wrapper.addView(mFooter.getView(), new FrameLayout.LayoutParams(w, h, horizontal ? Gravity.END : Gravity.BOTTOM));
        mHeader.getView().setVisibility(View.INVISIBLE);
        mFooter.getView().setVisibility(View.INVISIBLE);
        wrapper.addConsumer(mConsumer);
    }

    public SmartSwipeRefresh setDataLoader(SmartSwipeRefreshDataLoader dataLoader) {
        mDataLoader = dataLoader;
        return this;
    }

    /**
     * Ends a load: the header or footer shows the result for as long as it asks, then closes.
     */
    public SmartSwipeRefresh finished(boolean success) {
        RefreshView view = mConsumer.current();
        long delay = view == null ? 0 : view.onFinish(success);
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConsumer.smoothClose();
            }
        }, delay);
        return this;
    }

    private class RefreshConsumer extends SwipeConsumer {
        private boolean mLoading;

        RefreshView current() {
            return mDirection == DIRECTION_LEFT || mDirection == DIRECTION_TOP ? mHeader
                    : mDirection == 0 ? null : mFooter;
        }

        @Override
        protected int getOpenDistance(int direction) {
            if (mLoading || mDataLoader == null) return 0;
            boolean start = direction == DIRECTION_LEFT || direction == DIRECTION_TOP;
            if (mHorizontal != (direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT)) return 0;
            if (mHorizontal ? mContentView.canScrollHorizontally(start ? -1 : 1)
                    : mContentView.canScrollVertically(start ? -1 : 1)) return 0;
            View view = (start ? mHeader : mFooter).getView();
            return mHorizontal ? view.getWidth() : view.getHeight();
        }

        @Override
        protected void onDistanceChanged(int direction, int distance) {
            RefreshView view = current();
            if (view == null) return;
            View refreshView = view.getView();
            int size = mHorizontal ? refreshView.getWidth() : refreshView.getHeight();
            int sign = view == mHeader ? 1 : -1;
            refreshView.setVisibility(distance > 0 ? View.VISIBLE : View.INVISIBLE);
            for (int i = 0; i < mWrapper.getChildCount(); i++) {
                View child = mWrapper.getChildAt(i);
                float offset = child == refreshView ? sign * (distance - size) : child == mHeader.getView()
                        || child == mFooter.getView() ? 0 : sign * distance;
                if (mHorizontal) child.setTranslationX(offset);
                else child.setTranslationY(offset);
            }
            if (mDragging) view.onProgress(true, size == 0 ? 0 : distance / (float) size);
        }

        @Override
        protected void onReleased(int direction, int distance) {
            if (distance > 0 && distance >= getOpenDistance(direction)) {
                smoothOpen(direction);
            } else {
                smoothClose();
            }
        }

        @Override
        protected void onOpened(int direction) {
            mLoading = true;
            current().onDataLoading();
            if (direction == DIRECTION_LEFT || direction == DIRECTION_TOP) {
                mDataLoader.onRefresh(SmartSwipeRefresh.this);
            } else {
                mDataLoader.onLoadMore(SmartSwipeRefresh.this);
            }
        }

        @Override
        protected void onClosed(int direction) {
            mLoading = false;
            mHeader.onReset();
            mFooter.onReset();
        }
    }

    public interface SmartSwipeRefreshDataLoader {
        void onRefresh(SmartSwipeRefresh ssr);

        void onLoadMore(SmartSwipeRefresh ssr);
    }

    public interface SmartSwipeRefreshViewCreator {
        SmartSwipeRefreshHeader createRefreshHeader(Context context);

        SmartSwipeRefreshFooter createRefreshFooter(Context context);
    }

    /**
     * The view shown while pulling: progress 1 means pulled far enough to load.
     */
    public interface RefreshView {
        View getView();

        void onProgress(boolean dragging, float progress);

        void onDataLoading();

        /**
         * @return how long, in ms, to keep showing the result before closing
         */
        long onFinish(boolean success);

        void onReset();
    }

    public interface SmartSwipeRefreshHeader extends RefreshView {
    }

    public interface SmartSwipeRefreshFooter extends RefreshView {
    }
}
