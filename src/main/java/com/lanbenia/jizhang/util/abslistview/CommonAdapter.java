/*
 * Feeds a ListView from a list, asking the CommonSupport for each position's layout and view type.
 * getView fetches a reused or new ViewHolder for that layout and lets the subclass's convert fill
 * it. The layout-only constructor supplies a support with a single view type.
 */
package com.lanbenia.jizhang.util.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a live list (kept by reference, not copied). The CommonSupport picks the row layout
 * and the view type of each item; a row view is reused only for the same layout.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final List<T> mDatas;
    private final CommonSupport<T> mSupport;

    public CommonAdapter(Context context, List<T> datas, CommonSupport<T> support) {
        mContext = context;
        // A null list becomes an empty one; otherwise the caller's list is used directly, so its
        // changes show on the next redraw.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mSupport = support;
    }

    /**
     * Every row from the one layout.
     */
    public CommonAdapter(Context context, List<T> datas, final int layoutId) {
        this(context, datas, new CommonSupport<T>() {
            @Override
            public int getLayoutId(int position, T item) {
                return layoutId;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position, T item) {
                return 0;
            }
        });
    }

    public List<T> getData() {
        return mDatas;
    }

    /**
     * Empties the shared list without calling notifyDataSetChanged; the caller must do that.
     */
    public void clearData() {
        mDatas.clear();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView reads this once per adapter, so the support must keep it fixed, and every type
        // it returns must be below it.
        return mSupport.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mSupport.getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // convertView comes from ListView's pool for this view type, and ViewHolder.get reuses it
        // only when it was inflated from the same layout.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mSupport.getLayoutId(position, item));
        convert(holder, item);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);

    public interface CommonSupport<T> {
        int getLayoutId(int position, T item);

        int getViewTypeCount();

        int getItemViewType(int position, T item);
    }
}
