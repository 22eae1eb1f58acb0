/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartapp.base;

public class AppConfig {

    private static final AppConfig APP_CONFIG = new AppConfig();

    public String contactEmail = "support@localhost";

    public static AppConfig getAppConfig() {
        return APP_CONFIG;
    }
}
