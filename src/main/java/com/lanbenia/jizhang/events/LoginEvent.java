/*
 * Event tagged as login (11) or logout (22). isLogin and isLogout compare the type, so any other
 * code makes both false. userInfo and msg stay null until callers fill them.
 */
package com.lanbenia.jizhang.events;

import com.lanbenia.jizhang.main.data.model.UserInfo;

public class LoginEvent {

    public static final int TYPE_LOGIN = 11;
    public static final int TYPE_LOGOUT = 22;

    public int type;
    public UserInfo userInfo;
    public String msg;

    public LoginEvent(int type) {
        this.type = type;
    }

    public boolean isLogin() {
        return type == TYPE_LOGIN;
    }

    public boolean isLogout() {
        return type == TYPE_LOGOUT;
    }
}
