/*
 * Shows the signed-in user's bound phone number, with actions to unbind it or replace it; both
 * open PhoneNumActivity and differ only in the PHONENUMACTIVITY_TYPE extra. The number is read
 * from MyAppUtils.loadUserinfo when the view is built and is updated when a UserInfoChangeEvent
 * marked as a phone change arrives over EventBus, registered in initView and unregistered in
 * onDestroy.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.UserInfoChangeEvent;
import com.lanbenia.jizhang.main.data.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CurrentPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private TextView mPhoneNumTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!verifyIntent()) {
            return;
        }
        setContentView(R.layout.activity_current_bind_phone_num);
        initView();
    }

    private void initView() {
        initCustomActionBar("手机号");

        View tvUnbind = findViewById(R.id.tv_unbind);
        tvUnbind.setOnClickListener(this);

        mPhoneNumTv = findViewById(R.id.tv_phone_num);
        findViewById(R.id.btn_replace_phone).setOnClickListener(this);

        UserInfo userInfo = MyAppUtils.loadUserinfo();
        if (userInfo != null) {
            UserInfo.PhoneBean phoneBean = userInfo.getPhone();
            if (phoneBean != null) {
                mPhoneNumTv.setText(phoneBean.getPhone_num());
            }

            // The unbind option is hidden for users who log in by phone.
            if (userInfo.isPhoneLogin()) {
                tvUnbind.setVisibility(View.GONE);
            }
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses EventBus's default POSTING mode, so it runs on whichever thread posted the event.
     */
    @Subscribe
    public void onPhoneNumChange(UserInfoChangeEvent event) {
        if (event.isChangePhone()) {
            mPhoneNumTv.setText(event.phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unbind: {
                Intent intent = new Intent(this, PhoneNumActivity.class);
                intent.putExtra("PHONENUMACTIVITY_TYPE", PhoneNumActivity.TYPE_UNBIND);
                startActivity(intent);
            }
            break;
            case R.id.btn_replace_phone: {
                Intent intent = new Intent(this, PhoneNumActivity.class);
                // The replace action passes the literal 44 as the type instead of a named
                // constant.
                intent.putExtra("PHONENUMACTIVITY_TYPE", 44);
                startActivity(intent);
            }
            break;
        }
    }
}
