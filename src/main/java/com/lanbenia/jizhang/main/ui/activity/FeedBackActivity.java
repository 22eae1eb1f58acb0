package com.lanbenia.jizhang.main.ui.activity;

import android.os.Bundle;

import com.lanbenia.jizhang.BaseActivity;
import com.qixinginc.module.smartapp.app.QXPageUtils;

/**
 * The feedback page: hands on to the SDK's feedback page.
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QXPageUtils.gotoFeedbackPage(this);
        finish(false);
    }
}
