/*
 * Holds the process-wide state the rest of the app reads through static members: the greenDAO
 * session, the book in use, one shared DbUpUtils and a few per-run flags. onCreate records the
 * instance, clears the session and the current book, installs a crash handler that sets a saved
 * flag, and registers the SDK API object. initGreenDao must run before getDaoSession returns
 * anything. preInitAccounts then picks the book that initCategory seeds and that dataHealthCheck
 * repairs after a crashed run.
 */
package com.lanbenia.jizhang;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.lanbenia.jizhang.database.DbUpUtils;
import com.lanbenia.jizhang.database.greenDao.db.DaoMaster;
import com.lanbenia.jizhang.database.greenDao.db.DaoSession;
import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.pref.SmartPref;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * The application: the database, the book in use, the default categories and the flags of one run.
 */
public class MyApp extends Application {

    public static final String WX_APP_ID = "wx_jizhang";
    private static final String DB_NAME = "jizhang.db";
    /**
     * Preference key shared by the crash handler, isSolveLastTimeCrashed and dataHealthCheck;
     * changing it would orphan a flag already stored on the device.
     */
    private static final String KEY_CRASHED = "solve_last_time_crashed";

    /**
     * Default categories of a new book: per type (0 expense, 1 income) main category, its icon, its sub categories.
     */
    private static final Object[][] DEFAULT_CATEGORIES = {
            {0, "餐饮", "category_food", new String[]{"早餐", "午餐", "晚餐", "零食"}},
            {0, "交通", "category_traffic", new String[]{"公交", "打车", "加油"}},
            {0, "购物", "category_shopping", new String[]{"日用", "服饰"}},
            {0, "娱乐", "category_fun", new String[]{"电影", "游戏"}},
            {1, "工资", "category_salary", new String[]{"工资", "奖金"}},
            {1, "理财", "category_finance", new String[]{"利息", "分红"}},
    };

    /**
     * Set first in onCreate, because initGreenDao opens the database with it as the context.
     */
    private static MyApp sInstance;
    private static DaoSession sDaoSession;
    private static UserAccountsTable sCurrUserAccounts;
    private static final DbUpUtils sDbUpUtils = new DbUpUtils();

    /**
     * The public flags below live only in memory: each new process starts them at false or zero,
     * and nothing here saves them.
     */
    public static IWXAPI mWxApi;
    public static int sCurId;
    public static boolean isShowedAppUpdate;
    public static boolean isShowAccountingRewardAd;
    public static boolean isShowRecordActRewardAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before anything calls initGreenDao.
        sInstance = this;
        sDaoSession = null;
        sCurrUserAccounts = null;
        Utils.init(this);
        // The earlier handler is kept and called after the flag is stored, so the platform's
        // normal crash handling still runs; the flag is written first because that handler
        // normally ends the process.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                SmartPref.getSPUtils().put(KEY_CRASHED, true, true);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
    }

    /**
     * No identity scope: the tables are changed by raw SQL too, so every query reads the rows afresh.
     */
    public static synchronized void initGreenDao() {
        // synchronized plus this null check opens the database once, even when several threads
        // call together; onCreate resets the field, so every new process opens it again.
        if (sDaoSession == null) {
            sDaoSession = new DaoMaster(new DaoMaster.OpenHelper(sInstance, DB_NAME).getWritableDb()).newSession(IdentityScopeType.None);
        }
    }

    /**
     * Returns null until initGreenDao has run.
     */
    public static DaoSession getDaoSession() {
        return sDaoSession;
    }

    public static DbUpUtils getDbUpUtils() {
        return sDbUpUtils;
    }

    /**
     * Sets the book in use: the logged-in user's (found, synced or created), else the book kept before login.
     */
    public static boolean preInitAccounts(BaseActivity activity) {
        UserAccountsTable userAccounts = MyAppUtils.getLoginUserAccounts(activity);
        // Only when no book came back and no user is logged in (id 0) does it fall back to user
        // 0's books, taking the first one or creating one. A logged-in user whose book is not
        // found gets false.
        if (userAccounts == null && MyAppUtils.getLoginUserId() == 0) {
            List<UserAccountsTable> list = UserAccountsTable.getTargetUserIdAccountsList(0);
            userAccounts = list.isEmpty() ? UserAccountsTable.createUnKnownUserAccounts() : list.get(0);
        }
        if (userAccounts == null) {
            return false;
        }
        setCurrUserAccounts(userAccounts);
        // Stores the chosen book's id so that a later start can look it up.
        SmartPref.put("curr_user_accounts_id", userAccounts.getId().longValue());
        return true;
    }

    public static UserAccountsTable getCurrUserAccounts() {
        return sCurrUserAccounts;
    }

    public static void setCurrUserAccounts(UserAccountsTable userAccounts) {
        sCurrUserAccounts = userAccounts;
    }

    public static boolean isCategoryInitialized(UserAccountsTable userAccounts) {
        // True when the book has at least one main category, since it negates
        // targetUserAccountsIsEmpty; initCategory uses it so seeding happens once.
        return !MainCategoryTable.targetUserAccountsIsEmpty(userAccounts);
    }

    /**
     * Seeds the default categories into a book that has none.
     */
    public static void initCategory(final UserAccountsTable userAccounts) {
        if (isCategoryInitialized(userAccounts)) {
            return;
        }
        // runInTx puts every insert in one transaction, so a failure part way rolls the work back
        // and the book never keeps a half-seeded set.
        getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // Each row takes the next millisecond: 6 main and 15 sub categories use ts through
                // ts+20, so creation times are distinct and follow the table's order.
                long ts = System.currentTimeMillis();
                for (Object[] category : DEFAULT_CATEGORIES) {
                    int type = (Integer) category[0];
                    MainCategoryTable main = new MainCategoryTable();
                    main.setUserId(userAccounts.getUserId());
                    main.setAccountsUUID(userAccounts.getUUID());
                    main.setName((String) category[1]);
                    main.setIcon((String) category[2]);
                    main.setAccountsType(type);
                    main.setCreateTs(ts++);
                    main.setWeight(0);
                    main.saveMainCategory();
                    for (String name : (String[]) category[3]) {
                        SubCategoryTable sub = new SubCategoryTable();
                        sub.setUserId(userAccounts.getUserId());
                        sub.setAccountsUUID(userAccounts.getUUID());
                        // A sub category links to its main category by name and copies that
                        // category's icon and type.
                        sub.setMainName(main.getName());
                        sub.setName(name);
                        sub.setIcon(main.getIcon());
                        sub.setAccountsType(type);
                        sub.setCount(0L);
                        sub.setCreateTs(ts++);
                        sub.setWeight(0);
                        sub.saveSubCategory();
                    }
                }
            }
        });
    }

    /**
     * True after a run that crashed, until the data health check has run.
     */
    public static boolean isSolveLastTimeCrashed() {
        return SmartPref.getSPUtils().getBoolean(KEY_CRASHED, false);
    }

    /**
     * Drops sub categories whose main category is gone, then blanks entry categories that no longer exist.
     */
    public static void dataHealthCheck(UserAccountsTable userAccounts) {
        MainCategoryTable.dataHealthCheck(userAccounts);
        AccountsTable.dataHealthCheck(userAccounts);
        // The flag is cleared only after both checks return; if either one throws, it stays set
        // and the check runs again on the next start.
        SmartPref.put(KEY_CRASHED, false);
    }

    public static boolean isIsShowedAppUpdate() {
        return isShowedAppUpdate;
    }

    public static void setIsShowedAppUpdate(boolean showedAppUpdate) {
        isShowedAppUpdate = showedAppUpdate;
    }
}
