/*
 * Holds the user profile as read-only fields with nested phone and WeChat parts, and derives the
 * login kind from login_type.
 */
package com.lanbenia.jizhang.main.data.model;

import java.io.Serializable;

/**
 * The logged-in user as the server describes it; cached as JSON in pref KEY_USER.
 * login_type: 1 logged in through WeChat, 2 through a phone number.
 */
public class UserInfo extends AbstractBaseData implements Serializable {

    /**
     * Fixed, so instances written by Java serialization read back while it stays unchanged;
     * altering it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private long user_id;
    private String device_uuid;
    private String nickname;
    private String head_img_url;
    private int login_type;
    private PhoneBean phone;
    private WechatBean wechat;

    public long getUser_id() {
        return user_id;
    }

    public String getDevice_uuid() {
        return device_uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_img_url() {
        return head_img_url;
    }

    public PhoneBean getPhone() {
        return phone;
    }

    public WechatBean getWechat() {
        return wechat;
    }

    /**
     * Any login_type other than 1 or 2, including the default 0, makes both this and isPhoneLogin
     * return false.
     */
    public boolean isWxLogin() {
        return login_type == 1;
    }

    public boolean isPhoneLogin() {
        return login_type == 2;
    }

    /**
     * Serializable because UserInfo holds it; a field that is not serializable would make
     * serializing a UserInfo throw.
     */
    public static class PhoneBean implements Serializable {
        private String phone_num;

        public String getPhone_num() {
            return phone_num;
        }
    }

    public static class WechatBean implements Serializable {
        private String wechat_nickname;

        public String getWechat_nickname() {
            return wechat_nickname;
        }
    }
}
