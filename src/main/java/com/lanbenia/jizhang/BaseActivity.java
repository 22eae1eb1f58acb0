/*
 * Base activity that keeps ActivityManager in step with its lifecycle, adds slide or fade
 * transitions and drives an interstitial ad handshake between two screens. A caller opens a screen
 * with startActivityByRightTransferAnim or startActivityByAlphaAnim and needShowInterAd true,
 * which sets a flag extra and request code 100. The opened screen calls showInterAd, which stores
 * the key and shows the ad. When that screen finishes, it returns the key as the ADKEY result, and
 * the caller's onActivityResult shows the ad again with the same key.
 */
package com.lanbenia.jizhang;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.Utils;
import com.qixinginc.module.smartad.LoadPopupListener;
import com.qixinginc.module.smartapp.app.QXActivity;

import org.greenrobot.eventbus.EventBus;

public class BaseActivity extends QXActivity {

    /**
     * Extra holding the class name of the activity being started; it is added only when the intent
     * names a component.
     */
    private final static String EXTRA_TARGET_ACTIVITY = "TARGET_ACTIVITY";
    private final static String NEED_SHOW_INTER_AD = "NEED_SHOW_INTER_AD";

    /**
     * Request code that marks a launch from the ad-aware start methods; onActivityResult checks
     * for it before reading ADKEY.
     */
    private final static int REQUEST_CODE_SHOW_AD = 100;

    /**
     * Stays null unless showInterAd passed its flag check; a null key makes the caller's
     * onActivityResult skip the ad.
     */
    private String adKey;
    /* 调试时设为true */
    private static final boolean DEBUG = false;

    private String TAG = getClass().getSimpleName();
    /**
     * Set by release so the unregister steps run only once; showInterAd and the ad callbacks also
     * check it.
     */
    private boolean isDestroy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    /**
     * 初始化自定义actionbar 当前acitivity标题
     */
    public void initCustomActionBar(String title) {
        initCustomActionBar(title, new MyOnClickListener() {
            @Override
            public void onMyClick(View view) {
                finish();
            }
        });
    }

    public void initCustomActionBar(String title, MyOnClickListener listener) {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(listener);
        TextView tv_action_bar_title = findViewById(R.id.action_bar_title);
        tv_action_bar_title.setText(title);
    }

    private void release(){
        // onStop and onDestroy can both call this for the same finishing activity, and the flag
        // makes the second call do nothing.
        if (isDestroy){
            return;
        }
        isDestroy = true;
        ActivityManager.getInstance().removeActivity(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Only a finishing activity leaves the stack here; one that is just hidden stays
        // registered until it is finishing or destroyed.
        if(isFinishing()){
            release();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The size check counts this activity too, so more than one means another screen lies
        // below it. Return false from switchFinishByTransferAnim to skip this slide.
        if(ActivityManager.getInstance().size()>1 && switchFinishByTransferAnim()) {

            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public void finish() {
        finish(true);
    }

    public void finish(boolean anim) {
        Utils.hideSoftInput(this);
        // The result has to be set before super.finish, or the caller does not receive the ADKEY
        // extra.
        Intent intent = new Intent();
        intent.putExtra("ADKEY", adKey);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        // This activity is still on the stack at this point, so size above 1 means another screen
        // is beneath it to slide back to.
        if(anim && ActivityManager.getInstance().size()>1) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    public void forceFinish(boolean anim) {
        finish(anim);
        if(anim && ActivityManager.getInstance().size()>1) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Intent 无数据时关闭页面
     */
    public boolean verifyIntent() {
        Intent intent = getIntent();
        // Closes without a transition and returns false so the caller can stop setting up a screen
        // that has no input.
        if (intent == null || intent.getExtras() == null) {
            finish(false);
            return false;
        }
        return true;
    }

    public static void start(Context context, Intent intent) {
        if (context == null) return;
        ComponentName component = intent.getComponent();
        // Implicit intents have no component and are sent without the extra.
        if (component != null) intent.putExtra(EXTRA_TARGET_ACTIVITY, component.getClassName());
        context.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null) intent.putExtra(EXTRA_TARGET_ACTIVITY, component.getClassName());
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component != null) intent.putExtra(EXTRA_TARGET_ACTIVITY, component.getClassName());
        super.startActivityForResult(intent, requestCode);
    }

    public void startActivityByRightTransferAnim(Intent intent, boolean needShowInterAd) {
        if(needShowInterAd){
            intent.putExtra(NEED_SHOW_INTER_AD, true);
        }
        startActivityForResult(intent, REQUEST_CODE_SHOW_AD);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startActivityByAlphaAnim(Intent intent, boolean needShowInterAd) {
        if(needShowInterAd){
            intent.putExtra(NEED_SHOW_INTER_AD, true);
        }
        startActivityForResult(intent, REQUEST_CODE_SHOW_AD);
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }

    public void startActivityByRightTransferAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void startActivityByAlphaAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }

    public void finishByAlphaAnim(){
        super.finish();
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
    }

    protected boolean switchFinishByTransferAnim() {
        return true;
    }

    /**
     * 展示插屏广告
     */
    public void showInterAd(String adkey) {
        // Only screens opened with needShowInterAd set show the ad, and the key is stored only
        // after this check.
        if(!getIntent().getBooleanExtra(NEED_SHOW_INTER_AD, false)){
            return;
        }
        this.adKey = adkey;
        LogUtils.dTag("interAd", "进入页面 判断是否展示插屏广告：" + adkey);
        if (isFinishing() || isDestroyed() || isDestroy){
            return;
        }
        // Loading is asynchronous, so the callback checks the activity's state again before
        // showing.
        getAd().loadPopup(adkey, new LoadPopupListener() {
            @Override
            public void onTaskDone(boolean success) {
                LogUtils.dTag("interAd", "加载插屏广告：" + getLocalClassName());
                if (isFinishing() || isDestroyed() || isDestroy){
                    return;
                }
                getAd().showPopup(adkey);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only screens opened by the ad-aware start methods that finished normally,
        // because finish(boolean) sets RESULT_OK and the ADKEY extra.
        if(requestCode == REQUEST_CODE_SHOW_AD && resultCode == Activity.RESULT_OK) {
            LogUtils.dTag("interAd", "返回页面 判断是否展示插屏广告" + getLocalClassName());
            if(data == null){
                return;
            }
            if (isFinishing() || isDestroyed() || isDestroy){
                return;
            }
            String adkey = data.getStringExtra("ADKEY");
            if(TextUtils.isEmpty(adkey)){
                return;
            }
            getAd().loadPopup(adkey, new LoadPopupListener() {
                @Override
                public void onTaskDone(boolean success) {
                    LogUtils.dTag("interAd", "加载插屏广告：" + getLocalClassName());
                    if (isFinishing() || isDestroyed() || isDestroy){
                        return;
                    }
                    try {
                        getAd().showPopup(adkey);
                    } catch (IllegalStateException e) {
                    }
                }
            });
        }
    }
}
