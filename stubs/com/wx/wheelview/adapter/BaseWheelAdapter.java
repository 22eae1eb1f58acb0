/*
 * Replacement for the wheel widget library (com.wx.wheelview), which is not available here. Written from the
 * app's own calls; it holds only what the app uses.
 */
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a WheelView: the data items with blank rows above and below, so the first and the last item can
 * reach the middle row.
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {

    protected List<T> mList = new ArrayList<>();
    /**
     * Blank rows before and after the data.
     */
    protected int mPadding;
    protected WheelView.WheelViewStyle mStyle = new WheelView.WheelViewStyle();
    /**
     * Index of the data item in the middle row.
     */
    protected int mCurrentIndex;

    /**
     * New rows: the list changes the row count, so the list view is told.
     */
    public void setWheel(List<T> list, int padding) {
        mList = list;
        mPadding = padding;
        notifyDataSetChanged();
    }

    /**
     * Only the look of the rows; the wheel binds its shown rows again itself.
     */
    public void setStyle(WheelView.WheelViewStyle style, int currentIndex) {
        mStyle = style;
        mCurrentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        return mList.size() + 2 * mPadding;
    }

    @Override
    public T getItem(int position) {
        int index = position - mPadding;
        return index >= 0 && index < mList.size() ? mList.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position - mPadding, getItem(position), convertView, parent);
    }

    /**
     * @param index the data index; out of range for the blank rows, whose item is null
     */
    protected abstract View bindView(int index, T item, View convertView, ViewGroup parent);
}
