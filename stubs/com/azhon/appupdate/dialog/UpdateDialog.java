package com.azhon.appupdate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Replacement of the AppUpdate library's update dialog, written from the app's calls: a plain Dialog
 * that shows the new version, its description and the download progress. A forced update cannot be
 * cancelled.
 */
public class UpdateDialog extends Dialog {

    private final TextView mText;
    private final String mInfo;

    public UpdateDialog(Context context, String versionName, String description, boolean forced) {
        super(context);
        setCancelable(!forced);
        mInfo = "发现新版本 " + versionName + "\n" + (description == null ? "" : description);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mText = new TextView(context);
        mText.setPadding(padding, padding, padding, padding);
        mText.setText(mInfo);
        setContentView(mText);
    }

    public void setProgress(int max, int progress) {
        String state = max > 0 ? "正在下载 " + progress * 100L / max + "%" : "正在下载";
        mText.setText(mInfo + "\n\n" + state);
    }
}
