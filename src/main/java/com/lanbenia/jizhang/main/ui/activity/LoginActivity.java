/*
 * Both buttons pass a fast-click guard first. WeChat login checks that the client is installed,
 * posts a sticky WxEvent and sends the auth request. The other button opens a bottom sheet that is
 * built on first use. The page registers on EventBus in onCreate and waits on the main thread for
 * a LoginEvent. A successful one runs the data hand-over as a LoadingActivityTask with
 * SyncDataLock, then posts the book list event and either finishes or also opens MainActivity with
 * FROM_LOGIN.
 */
package com.lanbenia.jizhang.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanbenia.jizhang.BaseActivity;
import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.MyAppUtils;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.events.LoginEvent;
import com.lanbenia.jizhang.events.UserAccountsListEvent;
import com.lanbenia.jizhang.events.WxEvent;
import com.lanbenia.jizhang.main.data.thread.lock.SyncDataLock;
import com.lanbenia.jizhang.util.LoadingActivityTask;
import com.lanbenia.jizhang.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The login page: WeChat, or a phone number (PhoneNumActivity, type 11) from the more-ways sheet. Those
 * pages post the LoginEvent; this page then hands the local data to the user, syncs, and goes back to the
 * page that opened it (KEY_IS_MANUAL 1) or opens the home screen again.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first tap and kept, so its list and buttons are wired only once.
     */
    private BottomSheetDialog sheetDialog;
    /**
     * True when KEY_IS_MANUAL is 1; then a finished login only closes this page, otherwise
     * MainActivity is started first.
     */
    private boolean isManual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!verifyIntent()) {
            return;
        }
        setContentView(R.layout.activity_login);
        isManual = getIntent().getIntExtra("KEY_IS_MANUAL", 0) == 1;
        initCustomActionBar("登录");
        findViewById(R.id.btn_wx_login).setOnClickListener(this);
        findViewById(R.id.tv_more_ways).setOnClickListener(this);
        // Needed for onLoginEvent to receive the LoginEvent posted by the WeChat or phone pages.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // Quick repeat taps are dropped, so one tap sends one auth request or opens one sheet.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_wx_login:
                wxLogin();
                break;
            case R.id.tv_more_ways:
                showMoreWays();
                break;
        }
    }

    private void wxLogin() {
        // The app-wide WeChat API instance is used for both the install check and the request.
        IWXAPI api = MyApp.mWxApi;
        // Without the client only a toast is shown and nothing is posted or sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the WeChat scope that lets the user's profile be read with the
        // returned code.
        req.scope = "snsapi_userinfo";
        // WeChat sends state back unchanged with the auth response.
        req.state = "diandi_wx_login";
        // WXEntryActivity reads it to tell a login from a bind.
        EventBus.getDefault().postSticky(new WxEvent(WxEvent.TYPE_LOGIN));
        api.sendReq(req);
    }

    private void showMoreWays() {
        if (sheetDialog == null) {
            sheetDialog = new BottomSheetDialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_by_more_ways, null, false);
            ListView listView = view.findViewById(R.id.list_login_type);
            // The list holds a single entry, so any item click means phone-number login.
            listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_login_ways, R.id.tv_login_way, new String[]{"手机号登录"}));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sheet is closed before PhoneNumActivity opens, so coming back shows the
                    // login page without it.
                    Utils.dismissDialog(sheetDialog);
                    Intent intent = new Intent(LoginActivity.this, PhoneNumActivity.class);
                    // Type 11 makes PhoneNumActivity confirm through phone_login/ and post the
                    // LoginEvent.
                    intent.putExtra("PHONENUMACTIVITY_TYPE", PhoneNumActivity.TYPE_LOGIN);
                    startActivityByRightTransferAnim(intent);
                }
            });
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(sheetDialog);
                }
            });
            sheetDialog.setContentView(view);
        }
        Utils.showDialog(sheetDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(final LoginEvent event) {
        // Events whose isLogin is false are ignored and the page stays open.
        if (!event.isLogin()) {
            return;
        }
        // The first runnable runs behind a loading screen showing the login tip, and the second
        // runs when it is done.
        LoadingActivityTask.start(this, new Runnable() {
            @Override
            public void run() {
                // The steps run in this order: tag local data with the user id, pull, move books
                // by the login's user info, sync again, then select the user's book.
                MyAppUtils.attachUserId2LocalData();
                // Pull only, so that a book made before login can join the user's one synced book.
                MyAppUtils.syncData(false, true);
                MyAppUtils.moveUserAccounts(event.userInfo);
                MyAppUtils.syncData(false);
                // The book chosen by getLoginUserAccounts becomes the current one before the
                // completion runnable posts anything.
                MyAppUtils.switchUserAccounts(MyAppUtils.getLoginUserAccounts(LoginActivity.this));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The books now belong to the user: an open book list reloads them.
                EventBus.getDefault().post(new UserAccountsListEvent(UserAccountsListEvent.TYPE_ADD));
                // MainActivity gets FROM_LOGIN so it can tell it was opened by a finished login.
                if (!isManual) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra(MainActivity.FROM_LOGIN, true);
                    startActivity(intent);
                }
                finish();
            }
        }, SyncDataLock.class, getString(R.string.tip2loading_login));
    }
}
