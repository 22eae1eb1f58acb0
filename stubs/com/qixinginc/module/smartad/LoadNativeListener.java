/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartad;

import java.util.List;

public interface LoadNativeListener {
    void onTaskDone(boolean isSuccess, List<BaseNativeAd> ads);
}
