package com.lanbenia.jizhang.main.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.billy.android.swipe.SmartSwipeRefresh;
import com.lanbenia.jizhang.R;

/**
 * The hint shown while pulling the entry list up: that moves to the previous month.
 */
public class AccountsFlowFoot implements SmartSwipeRefresh.SmartSwipeRefreshFooter {

    private final TextView mTextView;

    public AccountsFlowFoot(Context context) {
        mTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_accounts_flow_refresh, null, false);
        onReset();
    }

    @Override
    public View getView() {
        return mTextView;
    }

    @Override
    public void onProgress(boolean dragging, float progress) {
        mTextView.setText(progress >= 1 ? "松开查看上一个月" : "上拉查看上一个月");
    }

    @Override
    public void onDataLoading() {
        mTextView.setText("加载中…");
    }

    @Override
    public long onFinish(boolean success) {
        if (success) return 0;
        mTextView.setText("已经是第一个月了");
        return 500;
    }

    @Override
    public void onReset() {
        mTextView.setText("上拉查看上一个月");
    }
}
