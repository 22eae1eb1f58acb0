/*
 * One Gson with default settings, created with the class and handed to every caller.
 */
package com.lanbenia.jizhang.util;

import com.google.gson.Gson;

/**
 * The app's shared Gson.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
