/*
 * Replacement for the tag flow layout library (com.zhy.view.flowlayout), which is not available here.
 * Written from the app's own calls; it holds only what the app uses.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Makes one tag view per item of the list it keeps (not a copy); notifyDataChanged rebuilds the tags.
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    int getCount() {
        return mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        mLayout.changeAdapter();
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
