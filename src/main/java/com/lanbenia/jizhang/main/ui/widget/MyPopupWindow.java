/*
 * Wraps a PopupWindow that shows dataSet in a ListView. Subclasses draw each row in popupConvert
 * and handle taps in onPopupItemClick. The constructor builds everything once, and show anchors it
 * below the trigger view, so it can be shown again after closing. Its width matches the parent and
 * its height wraps the rows.
 */
package com.lanbenia.jizhang.main.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.util.abslistview.CommonAdapter;
import com.lanbenia.jizhang.util.abslistview.ViewHolder;

import java.util.List;

/**
 * A drop-down list under the trigger view, over the whole data set in order. A row tap is passed on with its
 * position in the data set, then the list closes.
 */
public abstract class MyPopupWindow<T> {

    private final PopupWindow mPopupWindow;
    private final View mTriggerView;

    public MyPopupWindow(Activity activity, List<T> dataSet, View triggerView) {
        mTriggerView = triggerView;
        ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.popup_list, null, false);
        listView.setAdapter(new CommonAdapter<T>(activity, dataSet, R.layout.popup_list_item) {
            @Override
            public void convert(ViewHolder holder, T item) {
                popupConvert(holder, item);
            }
        });
        // Focusable, so the popup takes touch and key input while it is open.
        mPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the callback runs, so the callback may open another
                // window or start a screen.
                mPopupWindow.dismiss();
                onPopupItemClick(parent, view, position, id);
            }
        });
    }

    public void show() {
        mPopupWindow.showAsDropDown(mTriggerView);
    }

    public abstract void popupConvert(ViewHolder viewHolder, T item);

    public abstract void onPopupItemClick(AdapterView<?> parent, View view, int position, long id);
}
