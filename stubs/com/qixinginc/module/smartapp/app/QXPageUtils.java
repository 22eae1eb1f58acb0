/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartapp.app;

import android.app.Activity;
import android.content.Intent;

import com.qixinginc.module.smartapp.base.AppConfig;

/**
 * The SDK's built-in pages (privacy policy, about, feedback): the stand-in shows each as a plain text page.
 */
public class QXPageUtils {

    public static void gotoPrivacyPolicyPage(Activity activity) {
        open(activity, "隐私政策", "本应用的记账数据保存在您的手机上；登录后同步到本应用的服务器。");
    }

    public static void gotoAboutPage(Activity activity) {
        open(activity, "关于", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
    }

    public static void gotoFeedbackPage(Activity activity) {
        open(activity, "意见反馈", "请联系 " + AppConfig.getAppConfig().contactEmail);
    }

    private static void open(Activity activity, String title, String text) {
        activity.startActivity(new Intent(activity, QXTextPageActivity.class)
                .putExtra(QXTextPageActivity.EXTRA_TITLE, title)
                .putExtra(QXTextPageActivity.EXTRA_TEXT, text));
    }
}
