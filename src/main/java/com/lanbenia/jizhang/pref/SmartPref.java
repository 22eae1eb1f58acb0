/*
 * Static put and get calls over the one preferences file named by NAME. userCombineKey and
 * attachUserId work as a pair. Keys built before login carry the suffix "_0", and attachUserId
 * later renames those that start with "KEY_USER_" to the logged-in id.
 */
package com.lanbenia.jizhang.pref;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.lanbenia.jizhang.MyAppUtils;

import java.util.Map;

/**
 * The app's settings store. Per-user keys end in "_" and the user id (0 before login).
 */
public class SmartPref {

    private static final String NAME = "smart_pref";

    public static SPUtils getSPUtils() {
        return SPUtils.getInstance(NAME);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSPUtils().getBoolean(key, defValue);
    }

    public static void put(String key, boolean value) {
        getSPUtils().put(key, value);
    }

    public static void put(String key, String value) {
        getSPUtils().put(key, value);
    }

    public static void put(String key, long value) {
        getSPUtils().put(key, value);
    }

    public static void put(String key, int value) {
        getSPUtils().put(key, value);
    }

    /**
     * For key "KEY_USER_X" and login user 7 this gives "KEY_USER_X_7". The id is read on each
     * call, so a key built before login differs from one built after it.
     */
    public static String userCombineKey(String key) {
        return key + "_" + MyAppUtils.getLoginUserId();
    }

    /**
     * Hands the per-user settings kept before login (user 0) to the user who logged in.
     */
    public static void attachUserId(long userId) {
        SPUtils sp = getSPUtils();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            String key = entry.getKey();
            // Only keys that both start with "KEY_USER_" and end in "_0" move; a per-user key
            // without that prefix stays with user 0.
            if (!key.startsWith("KEY_USER_") || !key.endsWith("_0")) continue;
            // Drops only the trailing "0", so "KEY_USER_X_0" with userId 42 becomes
            // "KEY_USER_X_42". Any value the user already had under that key is overwritten.
            String userKey = key.substring(0, key.length() - 1) + userId;
            Object value = entry.getValue();
            // Booleans, ints and longs keep their type; any other value, such as a float, is
            // stored as its string form.
            if (value instanceof Boolean) sp.put(userKey, (Boolean) value);
            else if (value instanceof Integer) sp.put(userKey, (Integer) value);
            else if (value instanceof Long) sp.put(userKey, (Long) value);
            else sp.put(userKey, String.valueOf(value));
            // The user-0 copy is removed so it is not handed to the next user who logs in.
            sp.remove(key);
        }
    }
}
