/*
 * Both buttons go through request, which posts the phone number and code as a form to a user API
 * path in the background. The reply is parsed into UserInfo and handed to the completion runnable.
 * send_code/ only confirms with a toast. The confirm button picks phone_login/, unbind_phone/ or,
 * for bind and any other type, bind_phone/, by the type read in onCreate. In unbind mode the
 * number is prefilled from the cached user and locked, the code row is hidden, and a successful
 * unbind also closes CurrentPhoneNumActivity.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.UserInfoChangeEvent;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.main.ui.widget.MyOnClickListener;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;

import java.util.HashMap;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * A phone number and the code the server sends to it, by PHONENUMACTIVITY_TYPE: 11 login, 22 bind,
 * 33 unbind (no code), 44 replace. Login posts the LoginEvent; the others update the cached user and
 * post a UserInfoChangeEvent with the new phone ("" after an unbind).
 */
public class PhoneNumActivity extends BaseActivity {

    /**
     * Values of PHONENUMACTIVITY_TYPE; any other value is titled as a replace and confirmed
     * through bind_phone/.
     */
    public static final int TYPE_LOGIN = 11;
    public static final int TYPE_BIND = 22;
    public static final int TYPE_UNBIND = 33;

    /**
     * Read once in onCreate; a missing extra means login.
     */
    private int type;
    private EditText mPhoneEt;
    private EditText mCodeEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!verifyIntent()) {
            return;
        }
        setContentView(R.layout.activity_phone_num);
        type = getIntent().getIntExtra("PHONENUMACTIVITY_TYPE", TYPE_LOGIN);
        initCustomActionBar(type == TYPE_LOGIN ? "手机号登录" : type == TYPE_BIND ? "绑定手机号"
                : type == TYPE_UNBIND ? "解绑手机号" : "更换手机号");
        mPhoneEt = findViewById(R.id.et_phone_num);
        mCodeEt = findViewById(R.id.et_code);
        if (type == TYPE_UNBIND) {
            UserInfo userInfo = MyAppUtils.loadUserinfo();
            // With no cached user or no bound phone the field stays empty.
            if (userInfo != null && userInfo.getPhone() != null) {
                mPhoneEt.setText(userInfo.getPhone().getPhone_num());
            }
            // Locked because the request must carry the bound number itself.
            mPhoneEt.setEnabled(false);
            findViewById(R.id.ll_code).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_send_code).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                request("send_code/");
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                request(type == TYPE_LOGIN ? "phone_login/" : type == TYPE_UNBIND ? "unbind_phone/" : "bind_phone/");
            }
        });
    }

    private void request(final String path) {
        final String phone = mPhoneEt.getText().toString().trim();
        // Both fields go into every form, so send_code/ also carries whatever code is typed and
        // unbind carries the hidden field's text.
        final HashMap<String, String> form = new HashMap<>();
        form.put("phone_num", phone);
        form.put("code", mCodeEt.getText().toString().trim());
        // A one-element array lets the background runnable hand its result to the completion
        // runnable; it stays null when the request or parsing fails.
        final UserInfo[] result = new UserInfo[1];
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                Response response = OkHttpManager.getInstance().postBySync(Config.getUserApi(path), form);
                try {
                    // Any exception in the try, such as a null response or body or unreadable
                    // JSON, leaves result[0] null and shows the connection-error toast.
                    result[0] = GsonUtil.getGson().fromJson(response.body().string(), UserInfo.class);
                } catch (Exception e) {
                    ToastUtils.showShort(R.string.status_code_connect_error);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = result[0];
                // Stops with no further action when parsing failed, isSuccessful(true) is false,
                // or the page is already finishing.
                if (userInfo == null || !userInfo.isSuccessful(true) || isFinishing()) {
                    return;
                }
                // A sent code leaves the page open so the user can type it.
                if (path.equals("send_code/")) {
                    ToastUtils.showShort("验证码已发送");
                    return;
                }
                if (type == TYPE_LOGIN) {
                    // Login hands the user info on through the LoginEvent instead of saving it
                    // here.
                    MyAppUtils.postLoginEvent(userInfo);
                } else {
                    // The reply's user info replaces the cached one before the change event is
                    // posted.
                    MyAppUtils.saveUserInfo(userInfo);
                    UserInfoChangeEvent event = new UserInfoChangeEvent();
                    // Listeners get the trimmed typed number, or "" after an unbind.
                    event.phone = type == TYPE_UNBIND ? "" : phone;
                    EventBus.getDefault().post(event);
                    if (type == TYPE_UNBIND) {
                        // The page that showed the bound number is closed too, since the number is
                        // gone.
                        ActivityUtils.finishActivity(CurrentPhoneNumActivity.class);
                    }
                }
                // Reached after each successful login, bind or unbind, never after send_code/.
                finish();
            }
        }).start();
    }
}
