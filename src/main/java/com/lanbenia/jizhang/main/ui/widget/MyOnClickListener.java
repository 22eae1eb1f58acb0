package com.lanbenia.jizhang.main.ui.widget;

import android.view.View;

import com.lanbenia.jizhang.util.Utils;

/**
 * A click listener that drops a tap following the last one too soon.
 */
public abstract class MyOnClickListener implements View.OnClickListener {

    private final boolean allowFastClick;

    public MyOnClickListener() {
        this(false);
    }

    /**
     * @param allowFastClick true lets every tap through
     */
    public MyOnClickListener(boolean allowFastClick) {
        this.allowFastClick = allowFastClick;
    }

    @Override
    public void onClick(View v) {
        if (!allowFastClick && Utils.isFastClick()) return;
        onMyClick(v);
    }

    public abstract void onMyClick(View v);
}
