/*
 * Holds one pull/ answer: a token and four lists of server rows, for books, main categories, sub
 * categories and entries. Each row pairs a meta part with the row data, and the type also gets
 * whatever AbstractBaseData carries.
 */
package com.lanbenia.jizhang.main.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the sync server's pull/: what changed on the server since this device's last confirmed pull.
 */
public class PullBean extends AbstractBaseData {

    /**
     * Stays null until it is filled from the answer.
     */
    private String sync_uuid;
    /**
     * The four lists start empty, so a bean that is given no rows of a kind returns an empty list,
     * not null.
     */
    private List<ServerUserAccounts> user_accounts_sync_data = new ArrayList<>();
    private List<ServerMainCategory> main_category_data = new ArrayList<>();
    private List<ServerSubCategory> sub_category_data = new ArrayList<>();
    private List<ServerAccounts> accounts_sync_data = new ArrayList<>();

    public String getSync_uuid() {
        return sync_uuid;
    }

    public List<ServerUserAccounts> getUser_accounts_sync_data() {
        return user_accounts_sync_data;
    }

    public List<ServerMainCategory> getMain_category_data() {
        return main_category_data;
    }

    public List<ServerSubCategory> getSub_category_data() {
        return sub_category_data;
    }

    public List<ServerAccounts> getAccounts_sync_data() {
        return accounts_sync_data;
    }
}
