/*
 * initSpeech keeps the activity, registers on EventBus once and sets a long-press handler. Once
 * the reward-ad check is passed, that handler calls startListening. startListening checks the
 * microphone permission, creates the recognizer once and starts a free-form zh-CN session. The
 * recognizer's first result goes to onText, which runs parse and opens WriteAccountsActivity with
 * the parsed entry as JSON. When an entry written by voice is done, a tip animation event is
 * posted. onCleared unregisters, destroys the recognizer and drops the activity.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.ViewModel;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.events.HomeTipRecordAnimEvent;
import com.lanbenia.jizhang.events.WriteAccountsDoneEvent;
import com.lanbenia.jizhang.main.data.model.VoiceAccountsBean;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.util.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Voice entry on the home "+" button (long press): the platform speech recognizer hears an entry such as
 * "午餐 25.5", which opens the write page filled in. Behind the reward-ad gate once per run.
 */
public class SpeechViewModel extends ViewModel {

    /**
     * Matches an integer or a decimal, e.g. "25" or "25.5"; in "1,200" only "1" matches.
     */
    private static final Pattern PRICE = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * Set by initSpeech and set to null in onCleared; startListening and onText use it, so
     * initSpeech must run first.
     */
    private MainActivity mActivity;
    /**
     * Created on the first start that has the permission, then reused for later sessions.
     */
    private SpeechRecognizer mRecognizer;

    public void initSpeech(MainActivity activity, ImageView button, SmartSwipeWrapper wrapper) {
        mActivity = activity;
        // The check keeps a second initSpeech call from registering again, which EventBus would
        // reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The static flag, once set by a granted reward-ad permission, lets later long
                // presses start listening directly.
                if (MyApp.isShowRecordActRewardAd) {
                    startListening();
                } else {
                    mActivity.requestVipPermission("ad_reward_record", new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                        @Override
                        public void onPermissionGranted() {
                            MyApp.isShowRecordActRewardAd = true;
                            startListening();
                        }
                    });
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private void startListening() {
        // Without the microphone permission it only asks for it and returns without listening.
        if (mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        if (mRecognizer == null) {
            // Created with the activity as context from the long-press handler, which runs on the
            // main thread as SpeechRecognizer requires.
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
            mRecognizer.setRecognitionListener(new Listener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // zh-CN is asked for so Chinese amounts and category names come back as text that parse
        // can match.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        mRecognizer.startListening(intent);
        ToastUtils.showShort("请说出记账内容，如：午餐 25");
    }

    /**
     * The entry told in the text: its first number is the amount, the longest sub category of the current book
     * that it names is the category, the whole text is the remark. Null when it names no amount.
     */
    static VoiceAccountsBean parse(String text) {
        // find takes the first number in the text: "午餐 25.5" gives 25.5, but "2 杯咖啡 18" gives 2.
        Matcher matcher = PRICE.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        SubCategoryTable category = null;
        // The longest contained name wins, so with sub categories "餐" and "午餐" the text "午餐 25"
        // picks "午餐"; on equal lengths the first found stays.
        for (SubCategoryTable sub : SubCategoryTable.getAllSubCategory(MyApp.getCurrUserAccounts())) {
            if (text.contains(sub.getName()) && (category == null || sub.getName().length() > category.getName().length())) {
                category = sub;
            }
        }
        // The whole text, number included, becomes the remark; the category is null when no name
        // was found.
        return new VoiceAccountsBean(Double.parseDouble(matcher.group()), text, category);
    }

    private void onText(String text) {
        VoiceAccountsBean bean = parse(text);
        if (bean == null) {
            ToastUtils.showShort("没有听到金额，请再说一次");
            return;
        }
        Intent intent = new Intent(mActivity, WriteAccountsActivity.class);
        intent.putExtra(WriteAccountsActivity.EXTRA_ACCOUNTS_TYPE,
                bean.getSubCategory() == null ? 0 : bean.getSubCategory().getAccountsType());
        // The bean travels as JSON under EXTRA_VOICE_ACCOUNTS for WriteAccountsActivity to parse
        // back.
        intent.putExtra(WriteAccountsActivity.EXTRA_VOICE_ACCOUNTS, GsonUtil.getGson().toJson(bean));
        mActivity.startActivityByRightTransferAnim(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWriteAccountsDone(WriteAccountsDoneEvent event) {
        // Only entries written by voice trigger the home tip animation.
        if (event.type == WriteAccountsDoneEvent.VOICE_TYPE) {
            EventBus.getDefault().post(new HomeTipRecordAnimEvent(true));
        }
    }

    @Override
    protected void onCleared() {
        // Unregistering first stops events from reaching a cleared model.
        EventBus.getDefault().unregister(this);
        if (mRecognizer != null) {
            // The recognizer exists only if listening was ever started, hence the null check.
            mRecognizer.destroy();
        }
        mActivity = null;
    }

    private class Listener implements RecognitionListener {
        @Override
        public void onResults(Bundle results) {
            // Only the first of the returned texts is used; a missing or empty list is ignored.
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null && !texts.isEmpty()) {
                onText(texts.get(0));
            }
        }

        @Override
        public void onError(int error) {
            // Every error code gets the same retry toast.
            ToastUtils.showShort("语音识别失败，请重试");
        }

        /**
         * The remaining callbacks have empty bodies.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
