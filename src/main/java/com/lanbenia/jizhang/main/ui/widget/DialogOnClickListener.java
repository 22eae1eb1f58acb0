package com.lanbenia.jizhang.main.ui.widget;

import android.content.DialogInterface;

import com.lanbenia.jizhang.util.Utils;

/**
 * A dialog button listener that drops a tap following the last one too soon.
 */
public abstract class DialogOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Utils.isFastClick()) return;
        onMyClick(dialog, which);
    }

    public abstract void onMyClick(DialogInterface dialog, int which);
}
