/*
 * Static helpers with no shared state beyond the last accepted tap time that isFastClick uses.
 * They cover keyboard and dialog handling, opening an app market, formatting and parsing amounts
 * in a fixed locale, resource lookups by name and a spin animation.
 */
package com.lanbenia.jizhang.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.blankj.utilcode.util.KeyboardUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * The app's small helpers.
 */
public class Utils {

    /**
     * Milliseconds that must pass since the last accepted tap.
     */
    private static final int FAST_CLICK_INTERVAL = 500;
    /**
     * A single value shared by every caller of isFastClick, so a tap on one view counts against
     * taps on any other.
     */
    private static long sLastClickTime;

    public static void hideSoftInput(final Activity activity) {
        // runOnUiThread runs at once on the main thread and posts otherwise, so this may be called
        // from a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideSoftInput(activity);
            }
        });
    }

    /**
     * Opens the app's page in an app market (the given one, or any).
     */
    public static void launchMarketAppDetail(Context context, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        // Needed when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no market app is installed, or not the one named by marketPkg.
            showToast(context, "未找到应用市场");
        }
    }

    public static void showDialog(Dialog dialog) {
        // Null is allowed, and a dialog that is already showing is not shown twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        // Null is allowed, and a dialog that is not showing is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * An amount as plain text: no grouping, at most two decimals.
     */
    public static String doubleToString(double value) {
        // Locale.US fixes "." as the decimal separator whatever the device language. 5.0 gives "5"
        // and 3.10 gives "3.1".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static double stringToDouble(String text) throws ParseException {
        // Reads a number from the start of text, so "12.5abc" gives 12.5, while text with no
        // leading number throws ParseException. The pattern limits decimals only when formatting,
        // not when parsing.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).parse(text).doubleValue();
    }

    /**
     * A drawable's id from its name, 0 when there is none.
     */
    public static int getDrawableIdFromString(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier also gives 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * True for a tap that follows the last one too soon.
     */
    public static boolean isFastClick() {
        // elapsedRealtime does not jump when the user changes the clock.
        long now = SystemClock.elapsedRealtime();
        // Only accepted taps move sLastClickTime. Taps at 0, 300 and 600 ms give not fast, fast,
        // not fast, because 600 is measured from 0.
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL;
        if (!fast) {
            sLastClickTime = now;
        }
        return fast;
    }

    /**
     * Starts turning the view round and round; cancel the returned animator to stop it.
     */
    public static ObjectAnimator rotateAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        // One full turn per second at constant speed, repeating until cancelled.
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        return animator;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        // Reads the platform's own dimension resource, and gives 0 when this system has none.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
