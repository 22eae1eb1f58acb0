/*
 * Binds a list of items to rows inflated from one layout, plus a footer row appended when a footer
 * view is set. onCreateViewHolder wires the row tap and every registered child tap once for each
 * created row. Each tap resolves the row's current position through getData(int), so taps on the
 * footer or on a row with no position are ignored. onBindViewHolder hands only data rows to the
 * subclass's convert. Child listeners must therefore be registered before rows are created, and
 * setNewData and setFootView redraw the whole list.
 */
package com.lanbenia.jizhang.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items of one layout, with an optional footer row after them.
 * Row and child click listeners are set when a row is created, so convert() may still make a view
 * not clickable.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    /**
     * View type of the footer; data rows use 0, so the two never clash.
     */
    private static final int TYPE_FOOTER = -1;

    protected Context mContext;
    private List<T> mData;
    private final int mLayoutId;
    private View mFootView;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Maps a child view id to its listener; it is read only when a row is created.
     */
    private final SparseArray<OnItemChildClickListener> mChildClickListeners = new SparseArray<>();

    public BaseRecyclerAdapter(Context context, List<T> data, int itemLayoutId) {
        mContext = context;
        // A null list becomes an empty one. A given list is kept by reference, so a change made to
        // it from outside must be followed by a notify call.
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutId = itemLayoutId;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position);

    /**
     * Called on every tap on a data row, before the OnItemClickListener.
     */
    public void onItemClick(RecyclerView parent, BaseRecyclerHolder holder, int position) {
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Null when the position holds no item (the footer, for instance).
     */
    public T getData(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // indexOf uses equals, so only the first equal item is removed; an item not in the list
        // leaves it untouched.
        int position = mData.indexOf(item);
        if (position < 0) {
            return;
        }
        mData.remove(position);
        // Removes just that row with its animation, unlike setNewData.
        notifyItemRemoved(position);
    }

    public void setFootView(View footView) {
        mFootView = footView;
        // Adding or dropping a footer changes the row count by one, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(int viewId, OnItemChildClickListener listener) {
        // Replaces an earlier listener for the same id. Rows that already exist keep the listeners
        // they were created with.
        mChildClickListeners.put(viewId, listener);
    }

    @Override
    public int getItemCount() {
        // For 3 items and a footer this is 4, with the footer at position 3.
        return mData.size() + (mFootView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the data size is the footer, and getItemCount allows such a
        // position only when a footer is set.
        return position < mData.size() ? 0 : TYPE_FOOTER;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so the click callbacks can pass along the list they belong to.
        mRecyclerView = recyclerView;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A footer view built without a parent has no layout params, so it gets full width and
            // its own height.
            if (mFootView.getLayoutParams() == null) {
                mFootView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new BaseRecyclerHolder(mFootView);
        }
        final BaseRecyclerHolder holder = new BaseRecyclerHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because rows move and are reused. It is -1
                // while the row has no position, and getData then gives null, just as it does for
                // the footer.
                int position = holder.getAdapterPosition();
                if (getData(position) == null) {
                    return;
                }
                // The subclass hook runs first, then the outside listener.
                onItemClick(mRecyclerView, holder, position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mRecyclerView, holder, position);
                }
            }
        });
        for (int i = 0; i < mChildClickListeners.size(); i++) {
            final OnItemChildClickListener listener = mChildClickListeners.valueAt(i);
            // Each registered id must exist in the row layout, since setOnClickListener is called
            // on whatever getView finds.
            holder.getView(mChildClickListeners.keyAt(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (getData(position) != null) {
                        // viewType is the type the row was created for, which is 0 for data rows.
                        listener.onItemChildClick(mRecyclerView, holder, position, viewType);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The footer shows the given view as it is and is never passed to convert.
        if (getItemViewType(position) != TYPE_FOOTER) {
            convert(holder, mData.get(position), position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, BaseRecyclerHolder holder, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerView parent, BaseRecyclerHolder holder, int position, int viewType);
    }
}
