/*
 * Event carrying a change or switch type code. Its name stays null until a caller assigns it.
 */
package com.lanbenia.jizhang.events;

public class ChangeUserAccountsEvent {

    public static final int TYPE_CHANGE = 1;
    public static final int TYPE_SWITCH = 2;

    public int type;
    public String name;

    public ChangeUserAccountsEvent(int event_type) {
        type = event_type;
    }
}
