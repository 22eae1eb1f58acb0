/*
 * Event pairing an add (777) or update (888) code with a UserAccountsTable row, which stays null
 * until assigned.
 */
package com.lanbenia.jizhang.events;

import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;

public class UserAccountsListEvent {

    public static final int TYPE_ADD = 777;
    public static final int TYPE_UPDATE = 888;

    public int type;
    public UserAccountsTable data;

    public UserAccountsListEvent(int type) {
        this.type = type;
    }
}
