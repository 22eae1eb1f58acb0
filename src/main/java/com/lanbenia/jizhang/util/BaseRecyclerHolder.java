/*
 * Holds one row's item view and caches its child views by id, so setText and setImageResource look
 * each child up only on first use.
 */
package com.lanbenia.jizhang.util;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView row that looks its child views up once and keeps them.
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id is cached as null as well, and because null reads as not cached it is
            // looked up again next time.
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * The id must name a TextView in this row, or the cast throws.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }

    public void setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }
}
