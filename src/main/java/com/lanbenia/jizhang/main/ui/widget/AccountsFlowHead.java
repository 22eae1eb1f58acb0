package com.lanbenia.jizhang.main.ui.widget;

import android.content.Context;

import com.billy.android.swipe.SmartSwipeRefresh;

/**
 * The hint shown while pulling the entry list down: that moves to the next month.
 */
public class AccountsFlowHead extends AccountsFlowRefreshHint implements SmartSwipeRefresh.SmartSwipeRefreshHeader {

    public AccountsFlowHead(Context context) {
        super(context, "下拉查看下一个月", "松开查看下一个月", "已经是最后一个月了");
    }
}
