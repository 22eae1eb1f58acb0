package com.lanbenia.jizhang.main.ui.widget;

import android.content.Context;

import com.billy.android.swipe.SmartSwipeRefresh;

/**
 * The hint shown while pulling the entry list up: that moves to the previous month.
 */
public class AccountsFlowFoot extends AccountsFlowRefreshHint implements SmartSwipeRefresh.SmartSwipeRefreshFooter {

    public AccountsFlowFoot(Context context) {
        super(context, "上拉查看上一个月", "松开查看上一个月", "已经是第一个月了");
    }
}
