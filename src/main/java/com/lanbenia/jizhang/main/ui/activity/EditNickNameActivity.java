/*
 * Lets the user change their nickname. The field is filled from the stored user info, and both the
 * save icon and the keyboard's Done action call editNickName. editNickName rejects blank input,
 * closes without a request when the name is unchanged, and otherwise posts the new name to the
 * edit_user_nickname endpoint through OkHttpManager. On a successful TaskResult it shows a toast,
 * posts a UserInfoChangeEvent carrying the new nickname and closes the screen; on any other result
 * it calls handleStatusCode.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.UserInfoChangeEvent;
import com.lanbenia.jizhang.main.data.model.TaskResult;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mSaveIv;
    private EditText mNicknameEt;
    /**
     * The nickname as loaded at start, compared with the input to skip saves that change nothing;
     * it stays null when no user info is stored.
     */
    private String nickname;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!verifyIntent()) {
            return;
        }
        setContentView(R.layout.activity_edit_nickname);
        initView();
    }

    private void initView() {
        initCustomActionBar("编辑昵称");

        mSaveIv = findViewById(R.id.iv_save);
        mSaveIv.setOnClickListener(this);

        mNicknameEt = findViewById(R.id.et_nickname);
        // Single-line mode makes Enter send an editor action instead of adding a new line.
        mNicknameEt.setSingleLine();
        mNicknameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only Done is consumed; other actions return false so the default handling
                // applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editNickName();
                    return true;
                }
                return false;
            }
        });
        UserInfo userInfo = MyAppUtils.loadUserinfo();
        if (userInfo != null) {
            String oldNickName = userInfo.getNickname();
            nickname = oldNickName;
            mNicknameEt.setText(oldNickName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_save:
                editNickName();
                break;
        }
    }

    private void editNickName() {
        // The raw text is checked first, then the trimmed text, so input of only spaces such as "
        // " trims to "" and is rejected with the same toast.
        if (TextUtils.isEmpty(mNicknameEt.getText())) {
            ToastUtils.showShort("请输入昵称");
            return;
        }
        String newNickname = mNicknameEt.getText().toString().trim();
        if (TextUtils.isEmpty(newNickname)) {
            ToastUtils.showShort("请输入昵称");
            return;
        }

        // The comparison uses the trimmed input, so " Tom " against a stored "Tom" counts as
        // unchanged and closes without a request.
        if (newNickname.equals(nickname)) {
            finish();
            return;
        }

        // The new name is sent as the "nickname" parameter; the result is reported only through
        // the callback below.
        OkHttpManager.getInstance().post(
                Config.getUserApi("edit_user_nickname/"),
                new Pair<>("nickname", newNickname),
                new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The response body is parsed into a TaskResult with the shared Gson from
                        // GsonUtil.
                        TaskResult result = GsonUtil.getGson().fromJson(
                                response.body().string(),
                                TaskResult.class);
                        if (result.isSuccessful()) {
                            ToastUtils.showShort("编辑成功");
                            UserInfoChangeEvent event = new UserInfoChangeEvent();
                            // The event carries the new nickname so that subscribers can update
                            // their display.
                            event.setNickName(newNickname);
                            EventBus.getDefault().post(event);
                            finish();
                        } else {
                            result.handleStatusCode();
                        }
                    }
                });
    }
}
