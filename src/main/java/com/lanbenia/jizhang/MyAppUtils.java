/*
 * Keeps the app's static helpers for login state, choosing the current account book, two-way sync
 * with the server, app updates and the rating prompt. A sync runs as pull then push: pulled server
 * rows are written into the local tables, a non-empty pull is acknowledged, then rows waiting in
 * the sync tables are packed into one JSON push, and the rows the server did not list as failed
 * are marked as pushed. Three static fields carry state across the recursive retries of one sync,
 * so the public entry overloads reset them before starting. Login, logout, book switches and sync
 * completion write preferences through SmartPref and announce the change on the default EventBus.
 * checkAppUpdate makes a blocking OkHttp call, and startUpdate hands its dialog and download setup
 * to the main handler.
 */
package com.lanbenia.jizhang;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.dialog.UpdateDialog;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.utils.FileUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.jizhang.events.ChangeUserAccountsEvent;
import com.lanbenia.jizhang.events.LoginEvent;
import com.lanbenia.jizhang.events.SyncSuccessEvent;
import com.lanbenia.jizhang.events.UserInfoChangeEvent;
import com.lanbenia.jizhang.main.data.model.ClientAccounts;
import com.lanbenia.jizhang.main.data.model.ClientMainCategory;
import com.lanbenia.jizhang.main.data.model.ClientMetaBean;
import com.lanbenia.jizhang.main.data.model.ClientSubCategory;
import com.lanbenia.jizhang.main.data.model.ClientUserAccounts;
import com.lanbenia.jizhang.main.data.model.PullBean;
import com.lanbenia.jizhang.main.data.model.PushBean;
import com.lanbenia.jizhang.main.data.model.PushJsonBean;
import com.lanbenia.jizhang.main.data.model.ServerAccounts;
import com.lanbenia.jizhang.main.data.model.ServerMainCategory;
import com.lanbenia.jizhang.main.data.model.ServerSubCategory;
import com.lanbenia.jizhang.main.data.model.ServerUserAccounts;
import com.lanbenia.jizhang.main.data.model.TaskResult;
import com.lanbenia.jizhang.main.data.model.UpdateBean;
import com.lanbenia.jizhang.main.data.model.UserInfo;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SearchLocalDataInter;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.MainCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.SubCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.UserAccountsSyncTable;
import com.lanbenia.jizhang.main.ui.activity.FeedBackActivity;
import com.lanbenia.jizhang.main.ui.widget.DialogOnClickListener;
import com.lanbenia.jizhang.pref.SmartPref;
import com.lanbenia.jizhang.util.GsonUtil;
import com.lanbenia.jizhang.util.LoadingWithTask;
import com.lanbenia.jizhang.util.MyCallBack;
import com.lanbenia.jizhang.util.Utils;
import com.lanbenia.jizhang.util.okhttp.OkHttpManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Every member is static and no instance state exists; the sync fields below are shared by all
 * callers in the process.
 */
public class MyAppUtils {

    /**
     * Set when a pull in the current sync wrote any rows; it outlives the retry passes, so the
     * final pass can still post SyncSuccessEvent when a later pull came back empty. It is cleared
     * once the sync completes.
     */
    private static boolean localDataHasChanged = false;
    /**
     * Set from whichever pull in the current sync last returned data, true only when that pull
     * held account-book rows; it is copied into SyncSuccessEvent.userAccountsChanged.
     */
    private static boolean localUserAccountsHasChanged = false;
    /**
     * Counts automatic retry passes in the current sync; the cap of 2 allows at most three push
     * passes per sync.
     */
    private static int retrySyncCount = 0;

    /**
     * Only the keys removed in clearUserData go away; KEY_LOGGED_IN, KEY_DEVICE_UUID and
     * KEY_FIRST_LOGIN_INIT keep their values after logout.
     */
    public static void postLogoutEvent() {
        clearUserData();
        LoginEvent event = new LoginEvent(LoginEvent.TYPE_LOGOUT);
        EventBus.getDefault().post(event);
    }

    /**
     * A null userInfo returns at once, with nothing saved and no event. Otherwise the preferences
     * are written before the event is posted, so a subscriber that calls getLoginUserId already
     * gets the new user's id.
     */
    public static void postLoginEvent(UserInfo userInfo) {
        if (userInfo == null) return;
        LogUtils.dTag("Login", "登录成功");

        saveUserInfo(userInfo);
        SmartPref.put("KEY_LOGGED_IN", true);
        SmartPref.put("KEY_IS_LOGIN", true);
        SmartPref.put("KEY_DEVICE_UUID", userInfo.getDevice_uuid());

        LoginEvent event = new LoginEvent(LoginEvent.TYPE_LOGIN);
        event.userInfo = userInfo;
        EventBus.getDefault().post(event);
    }

    /**
     * 0 means "no stored user", and the callers in this class treat it as not logged in.
     */
    public static long getLoginUserId() {
        UserInfo userInfo = MyAppUtils.loadUserinfo();
        return userInfo != null ? userInfo.getUser_id() : 0;
    }

    /**
     * Runs the attach step at most once: it tags local rows and preferences with the user id, then
     * sets KEY_FIRST_LOGIN_INIT. It returns false when the flag is already set or no user is
     * logged in; in the second case the flag stays unset, so a later call can still do the work.
     * It returns true only on the call that did the attach.
     */
    public static boolean attachUserId2LocalData() {
        boolean firstLoginInit = SmartPref.getSPUtils().getBoolean("KEY_FIRST_LOGIN_INIT");
        if (firstLoginInit) {
            return false;
        }

        long userId = getLoginUserId();
        if (userId == 0) {
            return false;
        }

        //将userId 关联至本地数据
        UserAccountsTable.attachUserId(userId);
        AccountsTable.attachUserId(userId);
        MainCategoryTable.attachUserId(userId);
        SubCategoryTable.attachUserId(userId);

        AccountsSyncTable.attachUserId(userId);
        MainCategorySyncTable.attachUserId(userId);
        SubCategorySyncTable.attachUserId(userId);
        UserAccountsSyncTable.attachUserId(userId);

        SmartPref.attachUserId(userId);

        // The flag is written last, so if an attach call throws, the next call repeats every step.
        // It is a plain key, not a user-combined one, so once set it also blocks the attach for
        // any later login.
        SmartPref.put("KEY_FIRST_LOGIN_INIT", true);
        return true;
    }

    /**
     * 获取用户当前有效的账本
     */
    public static UserAccountsTable getLoginUserAccounts(BaseActivity activity) {
        // Falls through three sources in turn: the stored current book, then the same lookup after
        // running a sync under a loading task, and finally a newly created book. The result is
        // null only when no user is logged in.
        long userId = getLoginUserId();
        if (userId == 0) {
            return null;
        } else {
            UserAccountsTable targetUserIdAccounts = getTargetUserIdAccounts(userId);
            if (targetUserIdAccounts != null) {
                return targetUserIdAccounts;
            } else {
                //也有可能是未同步过数据
                LoadingWithTask.start(activity, new Runnable() {
                    @Override
                    public void run() {
                        MyAppUtils.syncData(false);
                    }
                }, StringUtils.getString(R.string.tip2loading_sync));
                // The lookup is repeated after the sync task so that books just pulled from the
                // server can be found; if there are still none, a fresh book is created for this
                // user id.
                UserAccountsTable targetUserIdAccounts1 = getTargetUserIdAccounts(userId);
                if (targetUserIdAccounts1 != null) {
                    return targetUserIdAccounts1;
                } else {
                    //创建一新的账本
                    return UserAccountsTable.createUserAccounts(userId);
                }
            }
        }
    }

    /**
     * Does nothing unless MyApp reports that the previous run crashed; in that case the health
     * check runs under a loading task for the given book.
     */
    public static void dataHealthCheck(UserAccountsTable userAccounts, BaseActivity activity) {
        if (MyApp.isSolveLastTimeCrashed()) {
            LoadingWithTask.start(activity, new Runnable() {
                @Override
                public void run() {
                    MyApp.dataHealthCheck(userAccounts);
                }
            });
        }
    }

    /**
     * The category setup runs under a loading task only when MyApp says this book's categories are
     * not yet initialized.
     */
    public static void initCategory(final UserAccountsTable userAccounts, BaseActivity activity) {
        if (!MyApp.isCategoryInitialized(userAccounts)) {
            LoadingWithTask.start(activity, new Runnable() {
                @Override
                public void run() {
                    MyApp.initCategory(userAccounts);
                }
            });
        }
    }

    //获取当前用户特定的有效账本
    private static UserAccountsTable getTargetUserIdAccounts(long userId) {
        // Prefers the book whose id equals the stored curr_user_accounts_id and falls back to the
        // first in the list. For ids [5, 8], a stored 8 gives book 8 and a stored 3 gives book 5.
        // An empty list gives null.
        UserAccountsTable targetUserAccounts = null;
        List<UserAccountsTable> targetUserIdAccountsList = UserAccountsTable.getTargetUserIdAccountsList(userId);
        long curr_user_accounts_id = SmartPref.getSPUtils().getLong("curr_user_accounts_id");
        if (targetUserIdAccountsList.size() != 0) {
            for (UserAccountsTable ua : targetUserIdAccountsList) {
                if (ua.getId() == curr_user_accounts_id) {
                    targetUserAccounts = ua;
                    break;
                }
            }
            if (targetUserAccounts == null) {
                targetUserAccounts = targetUserIdAccountsList.get(0);
            }
            return targetUserAccounts;
        } else {
            return targetUserAccounts;
        }
    }

    /**
     * 同步数据流程，耗时操作
     */
    public static void syncData(boolean showTip) {
        // Passes a null callback through the two-argument overload, which also resets the retry
        // state.
        syncData(showTip, null);
    }

    /**
     * callBack may be null. Every failure path calls onFail and the finished path calls
     * onSuccess(null).
     */
    public static void syncData(boolean showTip, MyCallBack callBack) {
        // A sync that failed half-way leaves the retry state set: each new sync starts clean (the retry calls the 3-argument form)
        localDataHasChanged = localUserAccountsHasChanged = false;
        retrySyncCount = 0;
        syncData(showTip, false, callBack);
    }

    /**
     * With isReregister true only the pull half runs; this overload resets the retry state and
     * passes no callback.
     */
    public static void syncData(boolean showTip, boolean isReregister) {
        localDataHasChanged = localUserAccountsHasChanged = false;
        retrySyncCount = 0;
        syncData(showTip, isReregister, null);
    }

    /**
     * Does not reset the shared fields, so it serves as the retry target. Steps: pull and apply
     * server rows, acknowledge a non-empty pull, stop if pull-only, then build and send the push,
     * mark pushed rows, and either retry or finish.
     */
    public static void syncData(boolean showTip, boolean isReregister, final MyCallBack callBack) {
        // Any exception while reading or parsing the pull response, for example a missing response
        // or body, ends the sync with a toast and onFail(message); nothing local has changed at
        // this point.
        Response response = OkHttpManager.getInstance().postBySync(Config.getSyncApi("pull/"));
        String json;
        PullBean pullBean;
        try {
            json = response.body().string();
            pullBean = GsonUtil.getGson().fromJson(json, PullBean.class);
        } catch (Exception e) {
            LogUtils.e("拉取同步数据 请求错误:" + e.getMessage());
            ToastUtils.showShort("同步失败，请稍后重试");
            if (callBack != null) {
                callBack.onFail(e.getMessage());
            }
            return;
        }

        // A body that parses to null, or one the bean reports as unsuccessful, ends the sync with
        // onFail("") before any local write.
        if (pullBean == null || !pullBean.isSuccessful(true)) {
            if (callBack != null) {
                callBack.onFail("");
            }
            return;
        }
        // The user id is read once and used for writing the pull and for building the push; 0 is
        // passed through unchanged when logged out.
        long userId = MyAppUtils.getLoginUserId();
        LogUtils.dTag("sync", "loadAccounts:userId:" + userId + "pull返回:" + json);
        //更新本地数据库
        handleServerUserAccounts(userId, pullBean.getUser_accounts_sync_data());
        handleServerMainCategory(userId, pullBean.getMain_category_data());
        handleServerSubCategory(userId, pullBean.getSub_category_data());
        handleServerAccounts(userId, pullBean.getAccounts_sync_data());
        // The acknowledgement is sent only when at least one of the four lists is non-empty; an
        // empty pull goes straight to the push.
        if (!pullBean.getUser_accounts_sync_data().isEmpty() || !pullBean.getMain_category_data().isEmpty() ||
                !pullBean.getSub_category_data().isEmpty() || !pullBean.getAccounts_sync_data().isEmpty()) {
            LogUtils.dTag("sync", "pull完成,已写入本地数据");

            localDataHasChanged = true;
            // Overwritten on each non-empty pull, so after a retry it reflects the latest such
            // pull.
            localUserAccountsHasChanged = !pullBean.getUser_accounts_sync_data().isEmpty();
            HashMap<String, String> requestBody = new HashMap<>();
            requestBody.put("sync_uuid", pullBean.getSync_uuid());
            // The server is told which pull, by its sync_uuid, was stored. If this step fails the
            // sync stops before the push, but the pulled rows stay written locally.
            Response responseSuccess = OkHttpManager.getInstance().postBySync(Config.getSyncApi("receive_pull_success/"), requestBody);
            String receive_pull_success_json;
            TaskResult taskResult;
            try {
                receive_pull_success_json = responseSuccess.body().string();
                taskResult = GsonUtil.getGson().fromJson(receive_pull_success_json, TaskResult.class);
            } catch (Exception e) {
                LogUtils.e("receive_pull_success 请求错误:" + e.getMessage());
                ToastUtils.showShort("同步失败，请稍后重试");
                if (callBack != null) {
                    callBack.onFail(e.getMessage());
                }
                return;
            }

            if (taskResult == null || !taskResult.isSuccessful(true)) {
                if (callBack != null) {
                    callBack.onFail("");
                }
                return;
            }
        }

        // Pull-only mode returns here: no push, no sync timestamp, no events and no onSuccess.
        if (isReregister) {
            return;
        }

        //push数据到服务器

        Pair<List<ClientUserAccounts>, List<UserAccountsSyncTable>> uaPair = buildUserAccountsJson(userId);
        Pair<List<ClientMainCategory>, List<MainCategorySyncTable>> mcPair = buildMainCategoryJson(userId);
        Pair<List<ClientSubCategory>, List<SubCategorySyncTable>> scPair = buildSubCategoryJson(userId);
        Pair<List<ClientAccounts>, List<AccountsSyncTable>> aPair = buildAccountsJson(userId);

        // Each builder returns the JSON items and the sync-table rows they came from, in the same
        // order. The first halves form one PushJsonBean, with its constructor taking books,
        // accounts, main categories, sub categories in that order; the second halves are kept to
        // mark success afterwards.
        PushJsonBean pushJsonBean = new PushJsonBean(uaPair.first, aPair.first, mcPair.first, scPair.first);
        String push_json = GsonUtil.getGson().toJson(pushJsonBean);

        LogUtils.json("sync", "push_json:" + push_json);

        // The push goes as a JSON body and has the same error handling as the pull: an exception
        // shows a toast and calls onFail(message), and a null or unsuccessful bean calls
        // onFail("").
        Response responsePush = OkHttpManager.getInstance().postJsonBySync(Config.getSyncApi("push/"), push_json);
        String pushJson;
        PushBean pushBean;
        try {
            pushJson = responsePush.body().string();
            pushBean = GsonUtil.getGson().fromJson(pushJson, PushBean.class);
        } catch (Exception e) {
            LogUtils.eTag("sync", "pull 请求错误:" + e.getMessage());
            ToastUtils.showShort("同步失败，请稍后重试");
            if (callBack != null) {
                callBack.onFail(e.getMessage());
            }
            return;
        }

        if (pushBean == null || !pushBean.isSuccessful(true)) {
            if (callBack != null) {
                callBack.onFail("");
            }
            return;
        }
        LogUtils.dTag("sync", "push完成,本地数据 修改状态");
        // Failed items are named only by their self-unique string, which getSuccessIds matches
        // against the sync rows that were pushed.
        List<? extends PushBean.SearchUniqueIdentify> userAccountsFailList = pushBean.getUser_accounts_sync_fail_list();
        List<? extends PushBean.SearchUniqueIdentify> mainCategoryFailList = pushBean.getMain_category_sync_fail_list();
        List<? extends PushBean.SearchUniqueIdentify> subCategoryFailList = pushBean.getSub_category_sync_fail_list();
        List<? extends PushBean.SearchUniqueIdentify> accountsFailList = pushBean.getAccounts_sync_fail_list();

        // Every pushed row whose self-unique is not in its fail list counts as a success; a push
        // with empty fail lists marks all pushed rows.
        ArrayList<Long> uaSuccessIds = getSuccessIds(uaPair.second, userAccountsFailList);
        ArrayList<Long> mcSuccessIds = getSuccessIds(mcPair.second, mainCategoryFailList);
        ArrayList<Long> scSuccessIds = getSuccessIds(scPair.second, subCategoryFailList);
        ArrayList<Long> aSuccessIds = getSuccessIds(aPair.second, accountsFailList);

        LogUtils.dTag("sync", "uaSuccessIds" + GsonUtil.getGson().toJson(uaSuccessIds));
        LogUtils.dTag("sync", "mcSuccessIds" + GsonUtil.getGson().toJson(mcSuccessIds));
        LogUtils.dTag("sync", "scSuccessIds" + GsonUtil.getGson().toJson(scSuccessIds));
        LogUtils.dTag("sync", "aSuccessIds" + GsonUtil.getGson().toJson(aSuccessIds));

        // Rows marked here stop being returned by queryWaitSyncData, while failed rows remain
        // waiting, so a retry pass resends only those plus anything newly changed.
        UserAccountsSyncTable.pushSuccess(uaSuccessIds);
        AccountsSyncTable.pushSuccess(aSuccessIds);
        MainCategorySyncTable.pushSuccess(mcSuccessIds);
        SubCategorySyncTable.pushSuccess(scSuccessIds);

        // Only the fail lists decide a retry; rows that were never pushed do not count.
        boolean hasFailData = !userAccountsFailList.isEmpty() || !mainCategoryFailList.isEmpty() || !subCategoryFailList.isEmpty() || !accountsFailList.isEmpty();
        //  当发现同步失败的数据，自动重新同步，最多两次
        if (retrySyncCount < 2 && hasFailData) {
            // Example: failures on the first pass set the count to 1 and retry, failures again set
            // it to 2 and retry, and a third pass with failures goes to the finishing branch. That
            // branch calls onSuccess, with hasFailData logged as true.
            retrySyncCount++;
            LogUtils.dTag("sync", "有部分同步数据失败，开始进行第" + retrySyncCount + "次重试");

            LogUtils.dTag("sync", "uaFails" + GsonUtil.getGson().toJson(userAccountsFailList));
            LogUtils.dTag("sync", "mcFails" + GsonUtil.getGson().toJson(mainCategoryFailList));
            LogUtils.dTag("sync", "scFails" + GsonUtil.getGson().toJson(subCategoryFailList));
            LogUtils.dTag("sync", "aFails" + GsonUtil.getGson().toJson(accountsFailList));

            // Recurses through the three-argument form so the flags and counter survive. Each
            // retry pass also repeats the pull and, if that returns data, the acknowledgement.
            syncData(showTip, false, callBack);
        } else {
            // The sync time is stored as raw millis under a user-combined key, and the event
            // carries it as text, for example "03-07 14:05" in the "MM-dd HH:mm" pattern.
            long now = System.currentTimeMillis();
            String syncDate = TimeUtils.millis2String(now, "MM-dd HH:mm");
            SmartPref.put(SmartPref.userCombineKey("KEY_USER_SYNC_DATE_TIME"), now);
            UserInfoChangeEvent event = new UserInfoChangeEvent();
            event.syncDate = syncDate;
            EventBus.getDefault().post(event);

            // A sync that pulled nothing in any pass, or one started with showTip false, posts no
            // SyncSuccessEvent.
            if (localDataHasChanged && showTip) {
                SyncSuccessEvent syncSuccessEvent = new SyncSuccessEvent();
                syncSuccessEvent.userAccountsChanged = localUserAccountsHasChanged;
                EventBus.getDefault().post(syncSuccessEvent);
            }

            if (callBack != null) {
                callBack.onSuccess(null);
            }

            // Reset after the callbacks so that the next sync starts clean, even when it comes
            // through the three-argument form.
            localDataHasChanged = false;
            localUserAccountsHasChanged = false;
            retrySyncCount = 0;
            LogUtils.dTag("sync", "同步流程 全部完成,hasFailData:" + hasFailData);
        }
    }

    /**
     * Applies the pulled rows in server order, one updateLocalData call per row with that row's
     * action and version.
     */
    private static void handleServerAccounts(long userId, List<ServerAccounts> accountsList) {
        for (ServerAccounts data : accountsList) {
            ServerAccounts.MetaBean metaPull = data.getMeta();
            AccountsSyncTable.updateLocalData(userId, data, metaPull.getAction(), metaPull.getVersion());
        }
    }

    /**
     * Same per-row application as for accounts, using the book sync table.
     */
    private static void handleServerUserAccounts(long userId, List<ServerUserAccounts> userAccountsList) {
        for (ServerUserAccounts data : userAccountsList) {
            ServerUserAccounts.MetaBean metaPull = data.getMeta();
            UserAccountsSyncTable.updateLocalData(userId, data, metaPull.getAction(), metaPull.getVersion());
        }
    }

    /**
     * Sorts rows with action -1 first and action 2 next, ahead of all others; for example actions
     * [1, 2, -1] become [-1, 2, 1]. The whole sorted list is also given to updateLocalData, so
     * each row can be applied with its siblings in view.
     */
    private static void handleServerMainCategory(long userId, List<ServerMainCategory> mainCategoryList) {
        // The sort works in place on the list taken from the PullBean, so the later emptiness
        // checks in syncData see the same reordered list.
        Collections.sort(mainCategoryList, new Comparator<ServerMainCategory>() {
            @Override
            public int compare(ServerMainCategory o1, ServerMainCategory o2) {
                //-1排在最前，其次为2
                if (o1.getMeta().getAction() == o2.getMeta().getAction()) {
                    return 0;
                } else if (o1.getMeta().getAction() == -1) {
                    return -1;
                } else if (o1.getMeta().getAction() == 2) {
                    if (o2.getMeta().getAction() == -1) {
                        return 1;
                    }
                    return -1;
                }
                return 1;
            }
        });

        for (ServerMainCategory data : mainCategoryList) {
            ServerMainCategory.MetaBean metaPull = data.getMeta();
            MainCategorySyncTable.updateLocalData(mainCategoryList, userId, data, metaPull.getAction(), metaPull.getVersion());
        }
    }

    /**
     * Uses the same -1-then-2 ordering and passes the sorted list along as the main categories do.
     */
    private static void handleServerSubCategory(long userId, List<ServerSubCategory> subCategoryList) {
        Collections.sort(subCategoryList, new Comparator<ServerSubCategory>() {
            @Override
            public int compare(ServerSubCategory o1, ServerSubCategory o2) {
                //-1排在最前，其次为2
                if (o1.getMeta().getAction() == o2.getMeta().getAction()) {
                    return 0;
                } else if (o1.getMeta().getAction() == -1) {
                    return -1;
                } else if (o1.getMeta().getAction() == 2) {
                    if (o2.getMeta().getAction() == -1) {
                        return 1;
                    }
                    return -1;
                }
                return 1;
            }
        });

        for (ServerSubCategory data : subCategoryList) {
            ServerSubCategory.MetaBean metaPull = data.getMeta();
            SubCategorySyncTable.updateLocalData(subCategoryList, userId, data, metaPull.getAction(), metaPull.getVersion());
        }
    }

    /**
     * Returns sync-row ids from getId(), not local primary keys. Example: rows with uniques a, b,
     * c and ids 1, 2, 3, with a fail list naming b, give [1, 3]. The labelled continue skips the
     * add as soon as one fail item matches; the cost is rows times fail items.
     */
    public static ArrayList<Long> getSuccessIds(List<? extends SearchLocalDataInter> dataBaseList,
                                                List<? extends PushBean.SearchUniqueIdentify> failItemList) {
        ArrayList<Long> successIds = new ArrayList<>();
        L:
        for (SearchLocalDataInter data : dataBaseList) {
            String selfUnique = data.getSelfUnique();
            for (PushBean.SearchUniqueIdentify fd : failItemList) {
                if (fd.getSelfUnique().equals(selfUnique)) {
                    continue L;
                }
            }
            successIds.add(data.getId());
        }
        return successIds;
    }

    /**
     * Loads the waiting book sync rows and then all their local books in one query by local id.
     * Each item's meta is built from the sync row's last version and modify state. When no local
     * book matches, the item holds only the uuid and meta.
     */
    public static Pair<List<ClientUserAccounts>, List<UserAccountsSyncTable>> buildUserAccountsJson(long userId) {
        List<UserAccountsSyncTable> uaDBList = UserAccountsSyncTable.queryWaitSyncData(userId);
        List<UserAccountsTable> userAccounts = UserAccountsTable.getUserAccountsListByIds(MyAppUtils.getLocalIds(uaDBList));
        List<ClientUserAccounts> uaJson = new ArrayList<>();
        UserAccountsTable localUserAccounts;
        ClientUserAccounts clientUserAccounts;
        for (UserAccountsSyncTable uaDB : uaDBList) {
            clientUserAccounts = new ClientUserAccounts();
            clientUserAccounts.setMeta(new ClientMetaBean(uaDB.getLastVersion(), uaDB.getModify()));
            localUserAccounts = null;
            Long localUserAccountsId = uaDB.getLocalId();
            for (UserAccountsTable s : userAccounts) {
                // equals is used because both ids are Long objects; == would compare references.
                if (s.getId().equals(localUserAccountsId)) {
                    localUserAccounts = s;
                    break;
                }
            }
            ServerUserAccounts.DataBean pushData = new ServerUserAccounts.DataBean();
            pushData.setUuid(uaDB.getUUID());
            if (localUserAccounts != null) {
                pushData.setName(localUserAccounts.getName());
                pushData.setCreate_ts(localUserAccounts.getCreateTs());
                pushData.setCover(localUserAccounts.getCover());
            }
            clientUserAccounts.setData(pushData);
            uaJson.add(clientUserAccounts);
        }
        return new Pair<>(uaJson, uaDBList);
    }

    /**
     * Builds main category items the same way; the uuid and accounts uuid come from the sync row,
     * and the remaining fields come from the matched local row when there is one.
     */
    public static Pair<List<ClientMainCategory>, List<MainCategorySyncTable>> buildMainCategoryJson(long userId) {
        List<MainCategorySyncTable> mcDBList = MainCategorySyncTable.queryWaitSyncData(userId);
        List<MainCategoryTable> mainCategoryList = MainCategoryTable.getMainCategoryByIds(MyAppUtils.getLocalIds(mcDBList));
        List<ClientMainCategory> mcJson = new ArrayList<>();
        MainCategoryTable localMainCategory;
        ClientMainCategory clientMainCategory;
        for (MainCategorySyncTable mcDB : mcDBList) {
            clientMainCategory = new ClientMainCategory();
            clientMainCategory.setMeta(new ClientMetaBean(mcDB.getLastVersion(), mcDB.getModify()));
            localMainCategory = null;
            Long localId = mcDB.getLocalId();
            for (MainCategoryTable s : mainCategoryList) {
                if (s.getId().equals(localId)) {
                    localMainCategory = s;
                    break;
                }
            }
            ServerMainCategory.DataBean pushData = new ServerMainCategory.DataBean();
            pushData.setUuid(mcDB.getUUID());
            pushData.setAccounts_uuid(mcDB.getAccountsUUID());
            if (localMainCategory != null) {
                // When a local row is found, its uuid replaces the one taken from the sync row.
                pushData.setUuid(localMainCategory.getUUID());
                pushData.setName(localMainCategory.getName());
                pushData.setAccounts_type(localMainCategory.getAccountsType());
                pushData.setCreate_ts(localMainCategory.getCreateTs());
                pushData.setIcon(localMainCategory.getIcon());
                pushData.setWeight(localMainCategory.getWeight());
            }
            clientMainCategory.setData(pushData);
            mcJson.add(clientMainCategory);
        }
        return new Pair<>(mcJson, mcDBList);
    }

    /**
     * Builds sub category items the same way. Here the uuid stays the sync row's even when a local
     * row is found, and the extra fields are main_name and count.
     */
    public static Pair<List<ClientSubCategory>, List<SubCategorySyncTable>> buildSubCategoryJson(long userId) {
        List<SubCategorySyncTable> scDBList = SubCategorySyncTable.queryWaitSyncData(userId);
        List<SubCategoryTable> subCategoryList = SubCategoryTable.getSubCategoryListByIds(MyAppUtils.getLocalIds(scDBList));
        List<ClientSubCategory> scJson = new ArrayList<>();
        SubCategoryTable localSubCategory;
        ClientSubCategory clientSubCategory;
        for (SubCategorySyncTable scDB : scDBList) {
            clientSubCategory = new ClientSubCategory();
            clientSubCategory.setMeta(new ClientMetaBean(scDB.getLastVersion(), scDB.getModify()));
            localSubCategory = null;
            Long localId = scDB.getLocalId();
            for (SubCategoryTable s : subCategoryList) {
                if (s.getId().equals(localId)) {
                    localSubCategory = s;
                    break;
                }
            }
            ServerSubCategory.DataBean pushData = new ServerSubCategory.DataBean();
            pushData.setAccounts_uuid(scDB.getAccountsUUID());
            pushData.setUuid(scDB.getUUID());

            if (localSubCategory != null) {
                pushData.setName(localSubCategory.getName());
                pushData.setMain_name(localSubCategory.getMainName());
                pushData.setCount(localSubCategory.getCount());
                pushData.setAccounts_type(localSubCategory.getAccountsType());
                pushData.setCreate_ts(localSubCategory.getCreateTs());
                pushData.setIcon(localSubCategory.getIcon());
                pushData.setWeight(localSubCategory.getWeight());
            }
            clientSubCategory.setData(pushData);
            scJson.add(clientSubCategory);
        }
        return new Pair<>(scJson, scDBList);
    }

    /**
     * Builds account entry items: the uuid and book uuid come from the sync row, and type,
     * timestamps, categories, price and remark come from the matched local entry.
     */
    public static Pair<List<ClientAccounts>, List<AccountsSyncTable>> buildAccountsJson(long userId) {
        List<AccountsSyncTable> aDBList = AccountsSyncTable.queryWaitSyncData(userId);
        List<AccountsTable> accountsList = AccountsTable.getAccountsListByIds(MyAppUtils.getLocalIds(aDBList));
        List<ClientAccounts> aJson = new ArrayList<>();
        AccountsTable localAccounts;
        ClientAccounts clientAccounts;
        for (AccountsSyncTable aDB : aDBList) {
            clientAccounts = new ClientAccounts();
            clientAccounts.setMeta(new ClientMetaBean(aDB.getLastVersion(), aDB.getModify()));
            localAccounts = null;
            Long localId = aDB.getLocalId();
            for (AccountsTable s : accountsList) {
                if (s.getId().equals(localId)) {
                    localAccounts = s;
                    break;
                }
            }
            ServerAccounts.DataBean pushData = new ServerAccounts.DataBean();
            pushData.setUuid(aDB.getUUID());
            pushData.setAccounts_uuid(aDB.getAccountsUUID());
            if (localAccounts != null) {
                pushData.setAccounts_type(localAccounts.getAccountsType());
                pushData.setAccounts_ts(localAccounts.getAccountsTs());
                pushData.setMain_category(localAccounts.getMainCategory());
                pushData.setSub_category(localAccounts.getSubCategory());
                pushData.setPrice(localAccounts.getPrice());
                pushData.setWrite_ts(localAccounts.getWriteTs());
                pushData.setRemark(localAccounts.getRemark());
            }
            clientAccounts.setData(pushData);
            aJson.add(clientAccounts);
        }
        return new Pair<>(aJson, aDBList);
    }

    /**
     * 列表 集合转id集合
     */
    public static List<Long> getLocalIds(List<? extends SearchLocalDataInter> list) {
        // Gives one local primary key per row, in list order, which is the key the by-ids table
        // lookups take; an empty list gives an empty list.
        ArrayList<Long> ids = new ArrayList<>();
        for (SearchLocalDataInter data : list) {
            ids.add(data.getLocalPrimaryKey());
        }
        return ids;
    }

    /**
     * A value that is not a URL, including null or empty, shows the default face without any
     * network call; a failed download also falls back to the default face.
     */
    public static void setUiHeadImg(Activity activity, final ImageView imgView, final String url) {
        if (RegexUtils.isURL(url)) {
            OkHttpManager.getInstance().loadImage(activity, url, new MyCallBack<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    try {
                        // If rounding throws, the loaded square bitmap is shown instead.
                        bitmap = ImageUtils.toRound(bitmap);
                    } catch (Exception e) {
                        LogUtils.e(url + "转换圆形图片失败");
                    }
                    imgView.setImageBitmap(bitmap);
                }

                @Override
                public void onFail(String msg) {
                    imgView.setImageResource(R.drawable.default_face);
                }
            });
        } else {
            imgView.setImageResource(R.drawable.default_face);
        }
    }

    /**
     * Reads the JSON under KEY_USER first. Otherwise it falls back to the serializable cache
     * entry, copies it into KEY_USER and removes the cache entry, so later calls take the JSON
     * path. It returns null when neither holds a user.
     */
    public static UserInfo loadUserinfo() {
        String json = SmartPref.getSPUtils().getString("KEY_USER", "");
        if (!TextUtils.isEmpty(json)) {
            return GsonUtil.getGson().fromJson(json, UserInfo.class);
        }
        //因SP是新加的配置项，故读取时，需要先判断是否使用了新版本配置项
        Object serializable = CacheDoubleUtils.getInstance().getSerializable("KEY_USER");
        UserInfo userInfo = null;
        if (serializable != null) {
            userInfo = (UserInfo) serializable;
        }
        if (userInfo == null) {
            return null;
        }
        //老版本，将用户信息更改至 KEY_USER
        saveUserInfo(userInfo);
        CacheDoubleUtils.getInstance().remove("KEY_USER");
        return userInfo;
    }

    /**
     * 吐槽与评分弹窗
     */
    public static void showRateTip(final BaseActivity activity) {
        // The prompt appears only while is_scoring is unset and after at least 7 new entries have
        // been counted by saveAccounts since the last dismissal: a count of 6 returns here and 7
        // shows the dialog.
        if (SmartPref.getSPUtils().getBoolean("is_scoring", false)) {
            return;
        }
        long showScoringDialogCount = SmartPref.getSPUtils().getLong("show_scoring_dialog_count", 0);
        if (showScoringDialogCount < 7) {
            return;
        }
        // The neutral button does nothing but close the dialog. The feedback and rating buttons
        // also set is_scoring, which stops this prompt and the counting in saveAccounts.
        final AlertDialog tipDialog = new AlertDialog.Builder(activity).setMessage("觉得三秒记账应用怎么样？")
                .setNeutralButton("用用再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("我要吐槽", new DialogOnClickListener() {
                    @Override
                    public void onMyClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, FeedBackActivity.class));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        SmartPref.put("is_scoring", true);
                    }
                }).setPositiveButton("还不错哟", new DialogOnClickListener() {
                    @Override
                    public void onMyClick(DialogInterface dialog, int which) {
                        Utils.launchMarketAppDetail(activity, AppUtils.getAppPackageName(), "");
                        SmartPref.put("is_scoring", true);
                    }
                }).show();
        // Any dismissal resets the counter to 0, so after the neutral button seven more new
        // entries are needed before the prompt appears again.
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SmartPref.put("show_scoring_dialog_count", 0L);
            }
        });

        // The dialog is closed when the activity reaches DESTROYED, so it does not outlive the
        // activity that hosts it.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event.getTargetState() == Lifecycle.State.DESTROYED) {
                    Utils.dismissDialog(tipDialog);
                }
            }
        });
    }

    /**
     * Stored as JSON under KEY_USER, which is the first place loadUserinfo reads.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        //保存userinfo
        SmartPref.put("KEY_USER", GsonUtil.getGson().toJson(userInfo));
    }

    /**
     * 注销时移除的一些本地数据。
     */
    public static void clearUserData() {
        // Removes three per-user entries built with userCombineKey and three global keys, one of
        // them the stored user; other preferences stay.
        SmartPref.getSPUtils().remove(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"));
        SmartPref.getSPUtils().remove(SmartPref.userCombineKey("KEY_USER_TIP2LOGIN"));
        SmartPref.getSPUtils().remove(SmartPref.userCombineKey("KEY_USER_TIP2SYNC"));
        SmartPref.getSPUtils().remove("KEY_USER");
        SmartPref.getSPUtils().remove("KEY_COOKIE");
        SmartPref.getSPUtils().remove("KEY_IS_LOGIN");
    }

    /**
     * The first value is the book the caller should switch to, or null when no switch happened. A
     * null curr gives (null, null), and a curr still present for this user gives (null, list). If
     * curr is gone the result is (null, empty list) when no books remain, or (first book, list)
     * after switching to it. Example: curr uuid X with books [Y, Z] switches to Y.
     */
    public static Pair<UserAccountsTable, List<UserAccountsTable>> refreshSyncedUserAccounts(UserAccountsTable curr) {
        if (curr == null) {
            return new Pair<UserAccountsTable, List<UserAccountsTable>>(null, null);
        }
        //更新账本信息，可能有删除或新增账户的情况
        long userId = getLoginUserId();
        LogUtils.dTag("sync", "loadAccounts:" +
                "userId:" + userId + "账本:" + curr.toString());
        List<UserAccountsTable> allUserAccountsList = UserAccountsTable.getTargetUserIdAccountsList(userId);

        boolean currAccountsIsVaildFlag = false;
        for (UserAccountsTable ua : allUserAccountsList) {
            // A book counts as still present only if both its uuid and its user id match; userId
            // is boxed to Long for the equals call.
            if (ua.getUUID().equals(curr.getUUID()) && ua.getUserId().equals(userId)) {
                currAccountsIsVaildFlag = true;
                break;
            }
        }

        if (!currAccountsIsVaildFlag) {//当前账本同步后已不存在
            if (allUserAccountsList.isEmpty()) {
                LogUtils.dTag("sync", "当前使用的账本同步后被删除,则默认切换为第一个账本:" + curr.toString());
                return new Pair<UserAccountsTable, List<UserAccountsTable>>(null, allUserAccountsList);
            }
            UserAccountsTable firstUserAccounts = allUserAccountsList.get(0);
            //config重写为第一个账本
            MyAppUtils.switchUserAccounts(firstUserAccounts);
            return new Pair<>(firstUserAccounts, allUserAccountsList);
        } else {
            return new Pair<>(null, allUserAccountsList);
        }
    }

    /**
     * Sets the book in MyApp, then sets up its categories, then stores its id so
     * getTargetUserIdAccounts picks it on the next start, and finally posts a switch event with
     * its name.
     */
    public static void switchUserAccounts(UserAccountsTable currUserAccounts) {
        MyApp.setCurrUserAccounts(currUserAccounts);
        MyApp.initCategory(MyApp.getCurrUserAccounts());
        SmartPref.put("curr_user_accounts_id", currUserAccounts.getId().longValue());
        ChangeUserAccountsEvent event = new ChangeUserAccountsEvent(ChangeUserAccountsEvent.TYPE_SWITCH);
        event.name = currUserAccounts.getName();
        EventBus.getDefault().post(event);
    }

    /**
     * 限制子分类数量
     */
    public static boolean overSubCategoryLimitCount(Collection subCategoryTables) {
        // A null collection counts as under the limit. 30 or more items show a toast and return
        // true, so 29 passes and 30 is refused; callers check before adding.
        if (subCategoryTables == null) {
            return false;
        }
        if (subCategoryTables.size() >= 30) {
            ToastUtils.showShort(com.blankj.utilcode.util.Utils.getApp().getString(R.string.tip2over_sub_limit_count, 30));
            return true;
        }
        return false;
    }

    /**
     * Same rule as for sub categories: null passes, and 30 or more main categories show a toast
     * and return true.
     */
    public static boolean overMainCategoryLimitCount(Collection<MainCategoryTable> mainCategoryList) {
        if (mainCategoryList == null) {
            return false;
        }
        if (mainCategoryList.size() >= 30) {
            ToastUtils.showShort(com.blankj.utilcode.util.Utils.getApp().getString(R.string.tip2over_main_limit_count, 30));
            return true;
        }

        return false;
    }

    /**
     * Returns (isForced, info) for an available update and (false, null) for no update, an unknown
     * status, any exception or an update already shown in this run. execute() blocks the calling
     * thread, so this must run off the main thread. The update flow starts here only when
     * isUserClick is true.
     */
    public static Pair<Boolean, UpdateBean.InfoBean> checkAppUpdate(final Activity activity, boolean isUserClick) {
        //本次运行已弹出过更新时不再检测
        if (MyApp.isIsShowedAppUpdate()) return new Pair<>(false, null);

        // startUpdate returns without action on the null a cleared reference would give.
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("pack_name", AppUtils.getAppPackageName());
        builder.add("version", AppUtils.getAppVersionCode() + "");
        Request request = new Request.Builder().url(Config.getUpdateApi()).post(builder.build()).build();
        try {
            Response response = OkHttpManager.getInstance().getClient().newCall(request).execute();
            String upgradeJson = response.body().string();
            // json转换为java bean
            UpdateBean updateBean = GsonUtil.getGson().fromJson(upgradeJson, UpdateBean.class);
            int status = updateBean.getUpdate();
            if (status == 1) {
                UpdateBean.InfoBean info = updateBean.getInfo();
                if (isUserClick) {
                    startUpdate(activityWeakReference.get(), info);
                }
                // The first value is true only when the server marks the update as forced with
                // force == 1.
                return new Pair<>(info.getForce() == 1, info);
            } else if (status == 0) {
                //已是最新版本
                return new Pair<>(false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(false, null);
    }

    /**
     * Of the download callbacks, only done and error act: done stores the file hash and error logs
     * and shows a toast.
     */
    static class MyOnDownloadListener implements OnDownloadListener {
        // The hash is kept per version, so a cached apk of an older version never passes for a newer one
        private final String version;

        MyOnDownloadListener(String version) {
            this.version = version;
        }

        @Override
        public void start() {
        }

        @Override
        public void downloading(int max, int progress) {
        }

        @Override
        public void done(File file) {
            // startUpdate reads this back under the same version suffix and passes it to
            // setApkMD5.
            SmartPref.put("KEY_APK_MD5" + version, FileUtil.getFileMD5(file));
        }

        @Override
        public void cancel() {
        }

        @Override
        public void error(Exception e) {
            LogUtils.e("下载出错：" + e.getMessage());
            ToastUtils.showShort("下载出错，请重试");
        }
    }

    /**
     * Returns without action for a null or finishing activity or null info. Otherwise it
     * configures and starts the download on the main handler, marks the update as shown for this
     * run and, for a forced update, changes how the back key works on the default dialog.
     */
    public static void startUpdate(Activity activity, UpdateBean.InfoBean info) {
        if (activity == null || activity.isFinishing() || info == null) {
            return;
        }
        OkHttpManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                UpdateConfiguration configuration = new UpdateConfiguration()
                        //关闭日志输出
                        .setEnableLog(false)
                        //下载完成自动跳动安装页面
                        .setJumpInstallPage(true)
                        //设置按钮的颜色
                        .setDialogButtonColor(ColorUtils.getColor(R.color.qx_title_background))
                        //设置是否显示通知栏进度
                        .setShowNotification(true)
                        //设置是否显示后台下载toast
                        .setShowBgdToast(false)
                        .setUsePlatform(false)
                        //设置强制更新
                        .setForcedUpgrade(info.getForce() == 1)
                        .setOnDownloadListener(new MyOnDownloadListener(info.getNew_version()));
                // On the first download of a version no hash has been stored yet under this key.
                String apkMD5 = SmartPref.getSPUtils().getString("KEY_APK_MD5" + info.getNew_version());
                DownloadManager manager = DownloadManager.getInstance(activity);
                manager.setConfiguration(configuration)
                        .setApkUrl(info.getUrl())
                        .setApkName(activity.getString(R.string.app_name) + ".apk")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setApkVersionCode(AppUtils.getAppVersionCode() + 100)
                        .setApkVersionName(info.getNew_version())
                        .setApkMD5(apkMD5)
                        .setApkDescription(info.getDesc())
                        .download();
                // Set after download() is called, so checkAppUpdate skips every later check in
                // this run.
                MyApp.setIsShowedAppUpdate(true);
                if (info.getForce() == 1) {
                    // If the manager has no default dialog, the back-key handler is not installed.
                    UpdateDialog dialog = DownloadManager.getInstance().getDefaultDialog();
                    if (dialog != null) {
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // The back key is consumed and the app goes to the background
                                // instead of closing the forced dialog; other keys are passed on.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    activity.moveTaskToBack(true);
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                }
                LogUtils.dTag("app", "DownloadManager 开始下载新版apk");
            }
        });
    }

    /**
     * Only new entries, those with a null or non-positive id, bump the rating counter (unless
     * is_scoring is set) and the per-user added-entry count; edits only save. Example: a counter
     * at 6 becomes 7, which makes showRateTip eligible.
     */
    public static void saveAccounts(AccountsTable accounts) {
        if (accounts.getId() == null || accounts.getId() <= 0) {
            //新建账目时
            if (!SmartPref.getSPUtils().getBoolean("is_scoring", false)) {
                long showScoringDialogCount = SmartPref.getSPUtils().getLong("show_scoring_dialog_count", 0);
                SmartPref.put("show_scoring_dialog_count", showScoringDialogCount + 1);
            }

            int add_book_count = SmartPref.getSPUtils().getInt(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"), 0);
            add_book_count += 1;
            SmartPref.put(SmartPref.userCombineKey("KEY_USER_ADD_BOOK_COUNT"), add_book_count);
        }
        accounts.saveAccounts();
    }

    /**
     * Acts only when the user has exactly one waiting book and exactly one synced book. It copies
     * the waiting book's main categories, sub categories and entries into the synced book, then
     * deletes the waiting book. Any other pair of counts leaves everything unchanged.
     */
    public static void moveUserAccounts(UserInfo userInfo) {
        List<UserAccountsSyncTable> waitSyncUserAccounts = UserAccountsSyncTable.queryWaitSyncData(userInfo.getUser_id());
        List<UserAccountsSyncTable> syncedUserAccounts = UserAccountsSyncTable.queryNonWaitSyncData(userInfo.getUser_id());
        // 只有在待同步中有内容 且已经同步完成的账本也有内容的基础上 才需要进行补全操作
        if (waitSyncUserAccounts.size() == 1 && syncedUserAccounts.size() == 1) {
            long saveUserAccountsId = waitSyncUserAccounts.get(0).getLocalId();
            UserAccountsSyncTable syncedUserAccountsItem = syncedUserAccounts.get(0);
            UserAccountsTable syncedAccounts = UserAccountsTable.getUserAccounts(syncedUserAccountsItem.getLocalId());
            UserAccountsTable deletedAccounts = UserAccountsTable.getUserAccounts(saveUserAccountsId);
            // 将待同步账本的内容复制到已同步账本, 然后删除待同步账本
            List<MainCategoryTable> mainCategoryList = MainCategoryTable.getAllMainCategory(deletedAccounts);
            List<SubCategoryTable> subCategoryList = SubCategoryTable.getAllSubCategory(deletedAccounts);
            List<AccountsTable> accountsList = AccountsTable.getAllAccounts(deletedAccounts);

            MainCategoryTable.copyLocalData2TargetUserAccounts(mainCategoryList, syncedAccounts);
            SubCategoryTable.copyLocalData2TargetUserAccounts(subCategoryList, syncedAccounts);
            AccountsTable.copyLocalData2TargetUserAccounts(accountsList, syncedAccounts);
            // The delete comes after all three copies, so the data has been copied into the synced
            // book before its source book is removed.
            deletedAccounts.delete();
        }
    }

    /**
     * A null or finishing activity is skipped, with no event logged.
     */
    public static void umOnEventObject(com.qixinginc.module.smartapp.base.BaseActivity activity, String id) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.logEvent(id);
    }

    /**
     * The flag is process-wide in MyApp, so after one grant later calls succeed at once without
     * asking again. Only onPermissionGranted is handled here, so callBack is not called when
     * permission is not granted.
     */
    public static void showAdRewardSaveAccount(final BaseActivity activity, final MyCallBack callBack) {
        if (MyApp.isShowAccountingRewardAd) {
            if (callBack != null) {
                callBack.onSuccess("");
            }
        } else {
            activity.requestVipPermission("ad_reward_first_click_fast_accounting",
                    new com.qixinginc.module.smartapp.base.BaseActivity.Listener() {
                @Override
                public void onPermissionGranted() {
                    MyApp.isShowAccountingRewardAd = true;
                    if (callBack != null) {
                        callBack.onSuccess("");
                    }
                }
            });
        }
    }
}
