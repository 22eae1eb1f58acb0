/*
 * Plain event holder whose two fields keep their Java defaults, 0 and false, until set.
 */
package com.lanbenia.jizhang.events;

public class SyncSuccessEvent {

    public int type;
    public boolean userAccountsChanged;
}
