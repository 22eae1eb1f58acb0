/*
 * Event typed as login (11) or bind (22). isLogin checks only for login, and name stays null until
 * set.
 */
package com.lanbenia.jizhang.events;

public class WxEvent {

    public static final int TYPE_LOGIN = 11;
    public static final int TYPE_BIND = 22;

    public int type;
    public String name;

    public WxEvent(int type) {
        this.type = type;
    }

    public boolean isLogin() {
        return type == TYPE_LOGIN;
    }
}
