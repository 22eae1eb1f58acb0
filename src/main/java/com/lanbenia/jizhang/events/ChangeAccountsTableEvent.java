/*
 * Event naming one of four accounts-table changes, codes 0 to 3. Its optional timestamp stays null
 * unless the two-argument constructor or setAccountsTs sets it. Both constructors overwrite the
 * TYPE_ADD default.
 */
package com.lanbenia.jizhang.events;

public class ChangeAccountsTableEvent {

    public static final int TYPE_ADD = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_CHANGE_USER_ACCOUNTS = 3;

    public int EVENT_TYPE = TYPE_ADD;
    private Long accountsTs;

    public ChangeAccountsTableEvent(int this_event_type) {
        EVENT_TYPE = this_event_type;
    }

    public ChangeAccountsTableEvent(int this_event_type, long change_ts) {
        EVENT_TYPE = this_event_type;
        accountsTs = change_ts;
    }

    public Long getAccountsTs() {
        return accountsTs;
    }

    public void setAccountsTs(long accountsTs) {
        this.accountsTs = accountsTs;
    }
}
