/*
 * Drives one TextView through a pull-to-refresh cycle for the swipe library. It shows the pull
 * text while dragging and the release text once progress reaches 1, then a loading text. It goes
 * back to the pull text on reset, or shows the end text when the load reports failure. Subclasses
 * only supply the three strings.
 */
package com.lanbenia.jizhang.main.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.lanbenia.jizhang.R;

/**
 * The hint shown while pulling the entry list to another month; the head and the foot differ only in their words.
 */
public abstract class AccountsFlowRefreshHint implements SmartSwipeRefresh.RefreshView {

    private final TextView mTextView;
    private final String mPullText;
    private final String mReleaseText;
    private final String mEndText;

    protected AccountsFlowRefreshHint(Context context, String pullText, String releaseText, String endText) {
        mPullText = pullText;
        mReleaseText = releaseText;
        mEndText = endText;
        mTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_accounts_flow_refresh, null, false);
        // Sets the first text; it must run after the strings are stored, or mPullText would still
        // be null.
        onReset();
    }

    @Override
    public View getView() {
        return mTextView;
    }

    @Override
    public void onProgress(boolean dragging, float progress) {
        mTextView.setText(progress >= 1 ? mReleaseText : mPullText);
    }

    @Override
    public void onDataLoading() {
        mTextView.setText("加载中…");
    }

    @Override
    public long onFinish(boolean success) {
        // Success returns 0; on failure the end text is shown and 500 is returned as the time to
        // keep it up.
        if (success) return 0;
        mTextView.setText(mEndText);
        return 500;
    }

    @Override
    public void onReset() {
        mTextView.setText(mPullText);
    }
}
