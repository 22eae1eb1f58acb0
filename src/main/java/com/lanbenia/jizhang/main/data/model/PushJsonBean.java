/*
 * Only builds the push/ body: the constructor takes the four pending lists, and the class offers
 * no way to read or change them afterwards.
 */
package com.lanbenia.jizhang.main.data.model;

import java.util.List;

/**
 * Body of the sync server's push/: the device's pending books, entries and categories.
 */
public class PushJsonBean {

    private List<ClientUserAccounts> user_accounts_sync_data;
    private List<ClientAccounts> accounts_sync_data;
    private List<ClientMainCategory> main_category_data;
    private List<ClientSubCategory> sub_category_data;

    public PushJsonBean(List<ClientUserAccounts> user_accounts_sync_data, List<ClientAccounts> accounts_sync_data,
                        List<ClientMainCategory> main_category_data, List<ClientSubCategory> sub_category_data) {
        // Keeps the caller's lists themselves, not copies, so later changes to those lists are
        // seen through this bean.
        this.user_accounts_sync_data = user_accounts_sync_data;
        this.accounts_sync_data = accounts_sync_data;
        this.main_category_data = main_category_data;
        this.sub_category_data = sub_category_data;
    }
}
