package com.lanbenia.jizhang.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanbenia.jizhang.R;

/**
 * Asks to confirm a message. The caller sets the positive button's action; cancel closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, String message) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.message)).setText(message);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getPositiveButton() {
        return findViewById(R.id.btn_right);
    }
}
