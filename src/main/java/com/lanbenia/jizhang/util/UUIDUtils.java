package com.lanbenia.jizhang.util;

import java.util.UUID;

/**
 * Globally unique ids for books, categories and entries; the sync server knows rows by them.
 */
public class UUIDUtils {

    public static String gen() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
