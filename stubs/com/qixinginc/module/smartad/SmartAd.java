/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartad;

import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SmartAd {

    public static void resetState() {
    }

    public void loadPopup(String key) {
        Log.d("SmartAd", "load popup: " + key);
    }

    public void loadPopup(String key, LoadPopupListener listener) {
        listener.onTaskDone(false);
    }

    /**
     * The stand-in has no interstitials to show.
     */
    public void showPopup(String key) {
    }

    public void showPopup(String key, ShowPopupListener listener) {
        listener.onTaskDone(false);
    }

    /**
     * Shows a plain banner placeholder in the container, the same as a native ad's.
     */
    public void loadBanner(String key, ViewGroup container) {
        if (container == null) return;
        new BaseNativeAd(key).into(container);
    }

    public void loadNative(String key, int count, LoadNativeListener listener) {
        List<BaseNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new BaseNativeAd(key));
        }
        listener.onTaskDone(true, ads);
    }
}
