/*
 * Shows the signed-in user's profile (head image, nickname, sex, phone, WeChat) and routes each
 * row tap to an editor screen, a dialog or a network call. The profile comes from the
 * query_user_info endpoint, or from the cached copy if that request fails while logged in.
 * Whichever arrives goes through refreshUI. Changes made elsewhere come back through EventBus: a
 * UserInfoChangeEvent triggers a reload and a LoginEvent repaints directly. Logout can run alone
 * or after a data sync guarded by SyncDataLock, and either path ends on LoginActivity with the
 * other activities finished.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.Config;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.LoginEvent;
import com.lanbenia.jizhang.events.UserInfoChangeEvent;
import com.lanbenia.jizhang.events.WxEvent;
import com.lanbenia.jizhang.main.data.model.TaskResult;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.main.ui.widget.DialogOnClickListener;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.LoadingActivityTask;
import com.lanbenia.jizhang.util.MyCallBack;
import com.lanbenia.jizhang.util.NonBlockTask;
import com.lanbenia.jizhang.util.Utils;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;
import com.qixinginc.module.smartapp.base.AppConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mHeadIv;
    private TextView mUserNameTv;
    private View mLlWx;
    private TextView mSexTv;
    private TextView mPhoneNumTv;
    private TextView mWxTv;
    /**
     * Built on first use by selectSexDialog and reused for later taps, so its list and listeners
     * are set up only once.
     */
    private BottomSheetDialog sheetDialog;
    private View mLlPhone;
    private View mLlNickName;
    private ImageView mIvWxArrow;
    /**
     * Both WeChat dialogs are created lazily on first use and re-shown through Utils.showDialog
     * afterwards, so their messages and button handlers stay fixed after the first build.
     */
    private AlertDialog unbindWxDialog;
    private AlertDialog bindWxDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the intent check fails, the method returns before the layout is set, so no view
        // fields are assigned and the event bus registration in initView never happens.
        if (!verifyIntent()) {
            return;
        }

        setContentView(R.layout.activity_personal_center);

        initView();
    }

    private void initView() {
        initCustomActionBar("个人中心");

        mHeadIv = findViewById(R.id.iv_head);
        mUserNameTv = findViewById(R.id.tv_user_name);
        mLlNickName = findViewById(R.id.ll_nickname);
        mLlNickName.setOnClickListener(this);
        mSexTv = findViewById(R.id.tv_sex);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        mPhoneNumTv = findViewById(R.id.tv_phone_num);
        mLlPhone = findViewById(R.id.ll_phone);
        mLlPhone.setOnClickListener(this);
        mLlWx = findViewById(R.id.ll_wx);
        // The WeChat row is hidden here, but its click listener is still attached and routes to
        // the ll_wx case in onClick.
        mLlWx.setVisibility(View.GONE);   // 隐藏微信绑定入口
        mLlWx.setOnClickListener(this);
        mWxTv = findViewById(R.id.tv_wx);
        mIvWxArrow = findViewById(R.id.iv_wx_arrow);
        TextView logoutBtn = findViewById(R.id.btn_logout);
        findViewById(R.id.ll_destroy).setOnClickListener(this);

        logoutBtn.setOnClickListener(this);

        // The profile request is sent before the bus registration, so a UserInfoChangeEvent posted
        // before registration completes would not trigger a reload.
        loadUserInfo();
        EventBus.getDefault().register(this);
    }

    /**
     * Posts to query_user_info and feeds the result to refreshUI. On a good response the profile
     * is cached with saveUserInfo first, so later cached reads (the WeChat row tap, the unbind
     * check) see the same data.
     */
    private void loadUserInfo() {
        OkHttpManager.getInstance()
                .post(this,
                        Config.getUserApi("query_user_info/"),
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Offline fallback applies only to a logged-in session; when the
                                // login flag is false or nothing is cached, the failure is silent.
                                if (!SmartPref.getSPUtils().getBoolean("KEY_IS_LOGIN")) {
                                    return;
                                }

                                UserInfo userInfo = MyAppUtils.loadUserinfo();
                                if (userInfo == null) {
                                    return;
                                }

                                ToastUtils.showShort(R.string.tip2offline);
                                refreshUI(userInfo);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is parsed straight into UserInfo, and the status fields
                                // on that same object decide between success and handleStatusCode.
                                UserInfo userInfo = GsonUtil.getGson()
                                        .fromJson(response.body().string(),
                                                UserInfo.class);
                                if (userInfo.isSuccessful()) {
                                    MyAppUtils.saveUserInfo(userInfo);
                                    refreshUI(userInfo);
                                    return;
                                }

                                userInfo.handleStatusCode();
                            }
                        });
    }

    /**
     * Resets the rows to the logged-out look: the nickname, phone and WeChat rows stop taking
     * clicks and both bindings read as unbound.
     */
    private void refreshUiWithLogout() {
        mLlNickName.setClickable(false);
        mUserNameTv.setText("");

        int unBindColor = ColorUtils.getColor(R.color.qx_text_color);

        mLlPhone.setClickable(false);
        mLlWx.setClickable(false);
        mPhoneNumTv.setTextColor(unBindColor);
        mPhoneNumTv.setText(R.string.unbound);
        mWxTv.setTextColor(unBindColor);
        mWxTv.setText(R.string.unbound);
        Drawable right = getResources().getDrawable(R.drawable.arrow);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set to
        // its minimum size first or the arrow would have zero size.
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        mWxTv.setCompoundDrawables(null, null, right, null);
    }

    private void refreshUI(UserInfo userInfo) {
        // The WeakReference is dereferenced immediately, so the call simply receives this
        // activity.
        MyAppUtils.setUiHeadImg(new WeakReference<PersonalActivity>(this).get(), mHeadIv, userInfo.getHead_img_url());
        // The nickname row accepts taps only when a nickname exists; an empty or null nickname
        // also leaves the label blank.
        if (TextUtils.isEmpty(userInfo.getNickname())) {
            mLlNickName.setClickable(false);
        } else {
            mLlNickName.setClickable(true);
        }
        mUserNameTv.setText(userInfo.getNickname());
        UserInfo.PhoneBean phoneBean = userInfo.getPhone();
        // A missing phone object is treated like an empty number, so both cases fall into the
        // unbound branch below.
        String phoneNum = phoneBean == null ? "" : phoneBean.getPhone_num();

        int unBindColor = ColorUtils.getColor(R.color.qx_text_color);
        int bindColor = ColorUtils.getColor(R.color.qx_title_text_grey_color);
        // 设置手机号
        if (TextUtils.isEmpty(phoneNum)) {
            mPhoneNumTv.setTextColor(unBindColor);
            mPhoneNumTv.setText(R.string.unbound);
        } else {
            mPhoneNumTv.setTextColor(bindColor);
            mPhoneNumTv.setText(phoneNum);
        }

        // 设置微信
        UserInfo.WechatBean wechatBean = userInfo.getWechat();
        // The arrow is shown only while WeChat is unbound; a bound account shows its WeChat
        // nickname with no arrow.
        if (wechatBean == null || TextUtils.isEmpty(wechatBean.getWechat_nickname())) {
            mWxTv.setTextColor(unBindColor);
            mWxTv.setText(R.string.unbound);
            mIvWxArrow.setImageResource(R.drawable.arrow);
        } else {
            mWxTv.setTextColor(bindColor);
            mWxTv.setText(wechatBean.getWechat_nickname());
            mIvWxArrow.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Every row tap is dropped when Utils.isFastClick reports a rapid repeat, which keeps
        // double taps from opening a screen or dialog twice.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_nickname:

                Intent intent = new Intent(this, EditNickNameActivity.class);
                startActivityByRightTransferAnim(intent);

                break;

            case R.id.btn_logout:
                showLogoutTip();
                break;

            case R.id.ll_phone:
                // Chooses between binding and viewing the phone by comparing the label text with
                // this literal. The bind screen opens only when the text set by refreshUI,
                // R.string.unbound, reads exactly the same.
                if ("未绑定".contentEquals(mPhoneNumTv.getText())) {
                    intent = new Intent(this, PhoneNumActivity.class);
                    intent.putExtra("PHONENUMACTIVITY_TYPE", PhoneNumActivity.TYPE_BIND);
                    startActivityByRightTransferAnim(intent);
                } else {
                    intent = new Intent(this, CurrentPhoneNumActivity.class);
                    startActivityByRightTransferAnim(intent);
                }
                break;

            case R.id.ll_wx:

                // The choice reads the cached profile, not the label on screen; with no cached
                // profile the tap does nothing.
                UserInfo userInfo = MyAppUtils.loadUserinfo();
                if (userInfo == null) {
                    return;
                }

                UserInfo.WechatBean wechatBean = userInfo.getWechat();
                if (wechatBean == null || TextUtils.isEmpty(wechatBean.getWechat_nickname())) {
                    showBindWxDialog();
                } else {
                    showUnbindWxDialog();
                }

                break;

            case R.id.ll_destroy:
                destroyUser();
                break;

            case R.id.ll_sex:
                selectSexDialog();
                break;
        }
    }

    /**
     * Only shows an informational dialog with the configured contact email. No request is sent and
     * the OK button has no handler.
     */
    private void destroyUser() {
        new AlertDialog.Builder(this)
                .setMessage(String.format("1. 账号注销后我们会将您的账号和记账数据从服务器中删除\n" +
                        "2. 账号注销后您仍然可以记账，所有的记账数据将保存在您的个人手机上\n" +
                        "3. 确定注销账号，请联系 %s 操作", AppConfig.getAppConfig().contactEmail
                )).setPositiveButton("确定", null)
                .show();
    }

    private void showBindWxDialog() {
        if (bindWxDialog == null) {
            bindWxDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.bind_wx_tip)
                    .setPositiveButton("绑定", new DialogOnClickListener() {
                        @Override
                        public void onMyClick(DialogInterface dialog, int whichButton) {
                            bindWx();
                        }

                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            Utils.showDialog(bindWxDialog);
        }
    }

    private void showUnbindWxDialog() {

        UserInfo userInfo = MyAppUtils.loadUserinfo();
        // Accounts flagged as WeChat logins return without any dialog, so the unbind option is
        // never offered to them.
        if (userInfo != null && userInfo.isWxLogin()) {
            return;
        }

        if (unbindWxDialog == null) {
            unbindWxDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.unbind_wx_tip)
                    .setPositiveButton("取消", null)
                    .setNegativeButton("解绑", new DialogOnClickListener() {
                        @Override
                        public void onMyClick(DialogInterface dialog, int whichButton) {
                            unbindWx();
                        }
                    })
                    .show();
        } else {
            Utils.showDialog(unbindWxDialog);
        }
    }

    /**
     * A failed request is ignored. On success the posted UserInfoChangeEvent reaches
     * onUserInfoChange in this activity, which reloads the profile so the WeChat row updates.
     */
    private void unbindWx() {
        OkHttpManager.getInstance()
                .post(Config.getUserApi("unbind_wechat/"),
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                TaskResult result = GsonUtil.getGson()
                                        .fromJson(response.body().string(),
                                                TaskResult.class);
                                if (result.isSuccessful(true)) {
                                    ToastUtils.showShort("解绑微信成功");
                                    EventBus.getDefault().post(new UserInfoChangeEvent());
                                }
                            }
                        });
    }

    public void bindWx() {
        // Uses the shared WeChat API instance held on MyApp; the install check comes first so no
        // auth request is sent without the client.
        final IWXAPI api = MyApp.mWxApi;

        //授权第一步
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort("您还未安装微信客户端");
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";

        // A sticky event stays on the bus after posting, so a subscriber that registers later
        // still receives this bind marker. It is posted before sendReq so it is already present
        // when the auth flow starts.
        EventBus.getDefault().postSticky(new WxEvent(WxEvent.TYPE_BIND));

        api.sendReq(req);
    }

    /**
     * No thread mode is given, so the reload starts on whichever thread posted the event.
     */
    @Subscribe
    public void onUserInfoChange(UserInfoChangeEvent event) {
        loadUserInfo();
    }

    /**
     * MAIN_ORDERED delivers on the main thread in posting order; only login events repaint, and
     * logout events are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLoginEvent(LoginEvent event) {
        if (event.isLogin()) {
            refreshUI(event.userInfo);
        }
    }

    private void showLogoutTip() {
        // A one-element array lets the two anonymous runnables share a writable flag, since
        // captured locals must be effectively final. The first runnable fills it and the second
        // reads it.
        final boolean[] networkAvailable = new boolean[1];
        NonBlockTask nonBlockTask = new NonBlockTask(new Runnable() {
            @Override
            public void run() {
                networkAvailable[0] = NetworkUtils.isAvailable();
            }
        }, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this)
                        .setMessage(R.string.logout_tip)
                        .setNegativeButton("直接退出", new DialogOnClickListener() {
                            @Override
                            public void onMyClick(DialogInterface dialog, int whichButton) {
                                PersonalActivity.this.logEvent("UM_EVENT_LOGOUT");
                                logout();
                            }

                        })
                        .setNeutralButton("取消", null);

                // The sync-and-logout button is added only when the network check succeeded;
                // without a connection the dialog offers just direct logout and cancel.
                if (networkAvailable[0]) {
                    builder.setPositiveButton("同步并退出", new DialogOnClickListener() {
                        @Override
                        public void onMyClick(DialogInterface dialog, int whichButton) {
                            PersonalActivity.this.logEvent("UM_EVENT_LOGOUT_SYNC");
                            // The sync path runs only after requestVipPermission grants the
                            // ad_reward_sync_data permission; without that grant, logoutByTask is
                            // not reached.
                            requestVipPermission("ad_reward_sync_data", new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                                @Override
                                public void onPermissionGranted() {
                                    logoutByTask();
                                }
                            });
                        }
                    });
                }
                builder.show();
            }
        });
        nonBlockTask.start();
    }

    private void logoutByTask() {
        // Runs the sync under SyncDataLock with a loading message. The failure callback is the
        // only outcome handled inside the sync call, by cancelUiRunnable, and the second runnable
        // is the one that calls logout.
        LoadingActivityTask.start(this, new NonBlockTask.CanCancelUiRunnable() {
            @Override
            public void run() {
                MyAppUtils.syncData(false, new MyCallBack() {
                    @Override
                    public void onFail(String message) {
                        cancelUiRunnable();
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                logout();
            }
        }, SyncDataLock.class, getString(R.string.tip2loading_sync));
    }

    /**
     * Both callbacks do the same thing, so local logout (event, LoginActivity, finishing other
     * screens) happens whether or not the server request succeeds.
     */
    public void logout() {
        OkHttpManager.getInstance()
                .post(
                        Config.getUserApi("logout/"),
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                                // 发出登出的 event
                                MyAppUtils.postLogoutEvent();
                                // LoginActivity is started before finishOtherActivities runs, so
                                // it exists to be kept while every other activity, this one
                                // included, is finished.
                                startActivityByAlphaAnim(new Intent(PersonalActivity.this, LoginActivity.class));

                                ActivityUtils.finishOtherActivities(LoginActivity.class);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // 发出登出的 event
                                MyAppUtils.postLogoutEvent();
                                startActivityByAlphaAnim(new Intent(PersonalActivity.this, LoginActivity.class));

                                ActivityUtils.finishOtherActivities(LoginActivity.class);
                            }
                        });
    }

    private void selectSexDialog() {
        if (sheetDialog == null) {
            sheetDialog = new BottomSheetDialog(this);
            // Reuses the login-ways layouts for a two-item picker; the list and item ids come from
            // those layouts.
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_by_more_ways, null, false);

            ListView listView = view.findViewById(R.id.list_login_type);
            listView.setDivider(new ColorDrawable(ColorUtils.getColor(R.color.color_F7F7F7)));
            listView.setDividerHeight(ConvertUtils.dp2px(1));
            final String[] strings = {"男", "女"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_login_ways, R.id.tv_login_way, strings);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tapped position indexes the array, for example position 1 gives 女; the
                    // choice only updates mSexTv here and the sheet then closes.
                    mSexTv.setText(strings[position]);

                    Utils.dismissDialog(sheetDialog);
                }
            });

            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(sheetDialog);
                }
            });

            // The sheet can be closed by back, by an outside tap, or by the cancel button, and in
            // each case the label keeps its previous value.
            sheetDialog.setCancelable(true);
            sheetDialog.setCanceledOnTouchOutside(true);
            sheetDialog.setContentView(view);
        }

        Utils.showDialog(sheetDialog);
    }
}
