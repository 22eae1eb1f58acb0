/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartapp.app;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * The "remove ads" purchase entry. The billing stand-in answers unpaid: the purchase never goes through.
 */
public class QXRemoveAdsUtils {

    public static void initRemoveAds(final Activity activity, View entryView) {
        if (entryView == null) return;
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
