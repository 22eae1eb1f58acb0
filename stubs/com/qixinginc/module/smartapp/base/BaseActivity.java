/*
 * Stand-in for the company ad and app-framework SDK, which is not available here. It lets the app run:
 * ads are plain placeholders, analytics only logs, billing answers unpaid.
 */
package com.qixinginc.module.smartapp.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.qixinginc.module.smartad.SmartAd;

public class BaseActivity extends AppCompatActivity {

    private SmartAd ad;

    public SmartAd getAd() {
        if (ad == null) {
            ad = new SmartAd();
        }
        return ad;
    }

    public void logEvent(String id) {
        Log.d("SmartApp", "event: " + id);
    }

    /**
     * The reward-ad gate: the stand-in "plays" its ad and grants, as a finished ad would. It never makes the user VIP.
     */
    public void requestVipPermission(String key, final Listener listener) {
        Log.d("SmartApp", "reward ad played: " + key);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPermissionGranted();
            }
        });
    }

    public interface Listener {
        void onPermissionGranted();
    }
}
