package com.lanbenia.jizhang.events;

/**
 * The user's profile changed: a new nickname, the time of the last sync or a new phone number (each optional).
 */
public class UserInfoChangeEvent {

    public String nickName;
    public String syncDate;
    public String phone;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isChangePhone() {
        return phone != null;
    }
}
