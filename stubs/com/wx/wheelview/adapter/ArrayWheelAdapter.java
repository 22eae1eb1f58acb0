/*
 * Replacement for the wheel widget library (com.wx.wheelview), which is not available here. Written from the
 * app's own calls; it holds only what the app uses.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

/**
 * Shows each item's text in a row; the middle row takes the selected colour and size.
 */
public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

    private final Context mContext;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected View bindView(int index, T item, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WheelView.rowHeight(mContext)));
        }
        tv.setText(item == null ? "" : String.valueOf(item));
        boolean selected = index == mCurrentIndex;
        tv.setTextColor(selected ? mStyle.selectedTextColor : mStyle.textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? mStyle.selectedTextSize : mStyle.textSize);
        return tv;
    }
}
