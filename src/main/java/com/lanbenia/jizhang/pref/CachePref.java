/*
 * Keeps JSON strings under caller-chosen keys in a preferences file of its own, "cache_pref",
 * apart from the settings store; a key never written reads back as an empty string.
 */
package com.lanbenia.jizhang.pref;

import com.blankj.utilcode.util.SPUtils;
import com.lanbenia.jizhang.main.data.model.SimpleCategoryStat;

import java.util.List;

/**
 * Cached results shown before fresh ones are computed, as JSON strings.
 */
public class CachePref {

    private static SPUtils getSPUtils() {
        return SPUtils.getInstance("cache_pref");
    }

    public static void put(String key, String json) {
        getSPUtils().put(key, json);
    }

    public static String get(String key) {
        return getSPUtils().getString(key, "");
    }

    /**
     * JSON shape of one cached category stat: the userAccountsId it was computed for, the total
     * and the per-category rows. The class below has the same fields.
     */
    public static class CacheModelSimpleOutCategoryStat {
        public Long userAccountsId;
        public double totalPrice;
        public List<SimpleCategoryStat> categoryList;
    }

    public static class CacheModelSimpleInCategoryStat {
        public Long userAccountsId;
        public double totalPrice;
        public List<SimpleCategoryStat> categoryList;
    }
}
