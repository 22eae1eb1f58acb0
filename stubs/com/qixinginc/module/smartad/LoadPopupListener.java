/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartad;

public interface LoadPopupListener {
    void onTaskDone(boolean success);
}
