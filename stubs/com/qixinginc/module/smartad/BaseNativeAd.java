/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartad;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseNativeAd {

    private final String key;

    BaseNativeAd(String key) {
        this.key = key;
    }

    /**
     * Shows a plain "广告" placeholder in the container.
     */
    public void into(ViewGroup container) {
        container.removeAllViews();
        TextView view = new TextView(container.getContext());
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
    }

    @Override
    public String toString() {
        return "BaseNativeAd{" + key + "}";
    }
}
