/*
 * Takes the WeChat SDK's reply to an auth request and, for a successful one, exchanges the
 * returned code with the user API in a single synchronous POST. The first runnable given to
 * NonBlockTask sends the form and parses the body into UserInfo. The second reads that result and
 * posts either the login or the profile update. The two runnables share the result through a
 * one-element array. onReq, the early exit in onResp and the second runnable each call finish(),
 * so the screen lives only for one reply.
 */
package com.lanbenia.jizhang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.UserInfoChangeEvent;
import com.lanbenia.jizhang.events.WxEvent;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to an auth request. By the sticky WxEvent the request was posted with, the code logs
 * in (wx_login/, then the LoginEvent) or binds WeChat to the logged-in user (bind_wechat/, then a
 * UserInfoChangeEvent).
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent() matches the reply now being handled when the
        // activity is reused.
        setIntent(intent);
        MyApp.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Taking the sticky event off the bus ties each auth request to one reply; a second reply
        // finds null and just closes.
        final WxEvent wxEvent = EventBus.getDefault().removeStickyEvent(WxEvent.class);
        // A cancelled or refused auth, or a reply that is not a SendAuth.Resp, ends here with no
        // network call; the cast below relies on this check.
        if (wxEvent == null || resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        final HashMap<String, String> form = new HashMap<>();
        form.put("code", ((SendAuth.Resp) resp).code);
        // Locals used inside the anonymous runnables must be effectively final, so the result
        // travels in this array slot.
        final UserInfo[] result = new UserInfo[1];
        new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                Response response = OkHttpManager.getInstance()
                        .postBySync(Config.getUserApi(wxEvent.isLogin() ? "wx_login/" : "bind_wechat/"), form);
                try {
                    result[0] = GsonUtil.getGson().fromJson(response.body().string(), UserInfo.class);
                } catch (Exception e) {
                    // A body that can't be read or parsed leaves result[0] null, so the second
                    // runnable only finishes.
                    ToastUtils.showShort(R.string.status_code_connect_error);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = result[0];
                if (userInfo != null && userInfo.isSuccessful(true)) {
                    if (wxEvent.isLogin()) {
                        MyAppUtils.postLoginEvent(userInfo);
                    } else {
                        MyAppUtils.saveUserInfo(userInfo);
                        EventBus.getDefault().post(new UserInfoChangeEvent());
                    }
                }
                finish();
            }
        }).start();
    }
}
