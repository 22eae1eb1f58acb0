/*
 * Shows a modal loading dialog from the dialog_loading layout that back and outside taps cannot
 * close; a non-empty text replaces the layout's default label.
 */
package com.lanbenia.jizhang.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanbenia.jizhang.R;

/**
 * A modal progress dialog, with an optional text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String text) {
        super(context);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        if (!TextUtils.isEmpty(text)) {
            ((TextView) findViewById(R.id.tv_loading)).setText(text);
        }
    }
}
