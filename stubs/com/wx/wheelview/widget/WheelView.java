/*
 * Replacement for the wheel widget library (com.wx.wheelview), which is not available here. Written from the
 * app's own calls; it holds only what the app uses, including the private members the app reaches by
 * reflection (mSelection, getRealPosition(int), refreshCurrentPosition(boolean)).
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list that shows wheelSize rows and selects the item in the middle row. A scroll settles on the nearest
 * item. A joined wheel gets, from the joined data, the list named by this wheel's item, from its top,
 * whenever this wheel's item changes.
 */
public class WheelView<T> extends ListView {

    public enum Skin {
        None
    }

    public static class WheelViewStyle {
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        /**
         * Sizes in sp.
         */
        public int textSize = 14;
        public int selectedTextSize = 16;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private BaseWheelAdapter<T> mWheelAdapter;
    private Skin mSkin = Skin.None;
    private int mWheelSize = 3;
    private List<T> mList = new ArrayList<>();
    private WheelViewStyle mStyle = new WheelViewStyle();
    /**
     * The item asked for last: by setSelection, a settled scroll, or 0 with new data.
     */
    private int mSelection;
    /**
     * The item shown in the middle row.
     */
    private int mCurrentPosition;
    private WheelView<T> mJoinWheelView;
    private HashMap<String, List<T>> mJoinDatas;
    private OnWheelItemSelectedListener<T> mOnWheelItemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public static int rowHeight(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        mWheelAdapter.setStyle(mStyle, mCurrentPosition);
        mWheelAdapter.setWheel(mList, mWheelSize / 2);
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
    }

    /**
     * An odd count, so there is a middle row.
     */
    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        if (mWheelAdapter != null) {
            mWheelAdapter.setWheel(mList, mWheelSize / 2);
        }
        requestLayout();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        bindShownRows();
    }

    /**
     * Shows the list (kept, not copied) from its first item, without telling the listener.
     */
    public void setWheelData(List<T> list) {
        mList = list;
        mSelection = 0;
        mCurrentPosition = 0;
        if (mWheelAdapter != null) {
            mWheelAdapter.setStyle(mStyle, mCurrentPosition);
            mWheelAdapter.setWheel(mList, mWheelSize / 2);
        }
        setSelectionFromTop(getRealPosition(0), 0);
    }

    /**
     * Moves the wheel to the item and tells the listener.
     */
    @Override
    public void setSelection(int selection) {
        mSelection = selection;
        setSelectionFromTop(getRealPosition(selection), 0);
        refreshCurrentPosition(true);
    }

    public int getSelection() {
        return mSelection;
    }

    public T getSelectionItem() {
        return mCurrentPosition >= 0 && mCurrentPosition < mList.size() ? mList.get(mCurrentPosition) : null;
    }

    public int getWheelCount() {
        return mList.size();
    }

    public void join(WheelView<T> wheelView) {
        mJoinWheelView = wheelView;
    }

    public void joinDatas(HashMap<String, List<T>> datas) {
        mJoinDatas = datas;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mOnWheelItemSelectedListener = listener;
    }

    /**
     * The list row to put at the top so that the item sits in the middle row: the blank rows above the
     * data make it the item's own index.
     */
    private int getRealPosition(int position) {
        return position;
    }

    /**
     * Makes the asked-for item the current one and marks it. With notify, the joined wheel is refilled (when
     * the item changed) and the listener is told.
     */
    private void refreshCurrentPosition(boolean notify) {
        boolean changed = mCurrentPosition != mSelection;
        mCurrentPosition = mSelection;
        bindShownRows();
        if (!notify) {
            return;
        }
        T item = getSelectionItem();
        if (changed && mJoinWheelView != null && mJoinDatas != null) {
            mJoinWheelView.setWheelData(mJoinDatas.get(String.valueOf(item)));
            mJoinWheelView.refreshCurrentPosition(true);
        }
        if (mOnWheelItemSelectedListener != null) {
            mOnWheelItemSelectedListener.onItemSelected(mCurrentPosition, item);
        }
    }

    /**
     * A scroll has stopped: snap to the item nearest the middle row.
     */
    private void settle() {
        View first = getChildAt(0);
        if (first == null || mList.isEmpty()) {
            return;
        }
        int position = getFirstVisiblePosition();
        if (-first.getTop() > first.getHeight() / 2) {
            position++;
        }
        mSelection = Math.max(0, Math.min(position, mList.size() - 1));
        setSelectionFromTop(getRealPosition(mSelection), 0);
        refreshCurrentPosition(true);
    }

    private void bindShownRows() {
        if (mWheelAdapter == null) {
            return;
        }
        mWheelAdapter.setStyle(mStyle, mCurrentPosition);
        for (int i = 0; i < getChildCount(); i++) {
            mWheelAdapter.getView(getFirstVisiblePosition() + i, getChildAt(i), this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight(getContext()) * mWheelSize, MeasureSpec.EXACTLY));
    }
}
