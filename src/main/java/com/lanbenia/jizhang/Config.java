package com.lanbenia.jizhang;

import java.util.TimeZone;

/**
 * App-wide settings: the zone days and months are cut in, and the address of the app's server.
 * The server address is the system property {@code jizhang.server} (default: this machine, port 8080).
 */
public class Config {

    public static final TimeZone TIME_ZONE = TimeZone.getDefault();

    /**
     * Names a user may not give a category: the placeholder for entries without a category and the "all" filter.
     */
    public static final String[] CATEGORY_NAME_BLACKLIST = {"未分类", "全部分类"};

    public static String SERVER_URL = System.getProperty("jizhang.server", "http://127.0.0.1:8080/");

    public static String getSyncApi(String path) {
        return SERVER_URL + "api/sync/" + path;
    }

    public static String getUserApi(String path) {
        return SERVER_URL + "api/user/" + path;
    }

    public static String getUpdateApi() {
        return SERVER_URL + "api/check/";
    }
}
