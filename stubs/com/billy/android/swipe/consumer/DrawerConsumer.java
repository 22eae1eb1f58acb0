/*
 * Replacement for the SmartSwipe library (com.billy.android.swipe), which is not available here. Written from
 * the app's calls only: a drawer that slides in from the left over the wrapped view.
 */
package com.billy.android.swipe.consumer;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

/**
 * Opens the left drawer view with a drag to the right or smoothLeftOpen(); a tap on the dimmed content closes it.
 */
public class DrawerConsumer extends SwipeConsumer {

    /**
     * Every drawer is a fixed 280dp wide here, whereas the library takes the drawer's width from
     * the drawer view's own measured size.
     */
    private static final int DRAWER_WIDTH_DP = 280;

    private View mLeftDrawerView;
    private View mScrim;
    private View mShadow;
    private int mScrimColor;
    private int mShadowColor;

    public DrawerConsumer setLeftDrawerView(View view) {
        mLeftDrawerView = view;
        if (mWrapper != null) {
            addViews();
        }
        return this;
    }

    public DrawerConsumer setScrimColor(int color) {
        mScrimColor = color;
        return this;
    }

    public DrawerConsumer setShadowColor(int color) {
        mShadowColor = color;
        return this;
    }

    @Override
    public void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        super.onAttachToWrapper(wrapper);
        if (mLeftDrawerView != null) {
            addViews();
        }
    }

    private void addViews() {
        mScrim = new View(mWrapper.getContext());
        mScrim.setVisibility(View.GONE);
        mScrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothClose();
            }
        });
        mWrapper.addView(mScrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mShadow = new View(mWrapper.getContext());
        mShadow.setVisibility(View.INVISIBLE);
        // The shadow is a flat strip of one color, a fortieth of the drawer's width; the library
        // draws a gradient shadow whose size can be set.
        mWrapper.addView(mShadow, new FrameLayout.LayoutParams(drawerWidth() / 40, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        mWrapper.addView(mLeftDrawerView, new FrameLayout.LayoutParams(drawerWidth(), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        mLeftDrawerView.setVisibility(View.INVISIBLE);
    }

    private int drawerWidth() {
        return (int) (DRAWER_WIDTH_DP * mWrapper.getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getOpenDistance(int direction) {
        // Only the left direction ever opens here; the library also supports right, top and bottom
        // drawers.
        return direction == DIRECTION_LEFT && mLeftDrawerView != null ? drawerWidth() : 0;
    }

    @Override
    protected void onDistanceChanged(int direction, int distance) {
        int width = drawerWidth();
        mLeftDrawerView.setVisibility(distance > 0 ? View.VISIBLE : View.INVISIBLE);
        mLeftDrawerView.setTranslationX(distance - width);
        mShadow.setVisibility(mLeftDrawerView.getVisibility());
        mShadow.setBackgroundColor(mShadowColor);
        mShadow.setTranslationX(distance);
        mScrim.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
        mScrim.setBackgroundColor(mScrimColor);
        mScrim.setAlpha((float) distance / width);
    }
}
