/*
 * Base for response models whose status_code field Gson fills from JSON, with 200 counting as
 * success.
 */
package com.lanbenia.jizhang.main.data.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.annotations.SerializedName;
import com.lanbenia.jizhang.Common;

public abstract class AbstractBaseData {

    @SerializedName("status_code")
    public int statusCode = 0;

    public String desc = "";

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSuccessful() {
        return  statusCode == 200;
    }

    /**
     * When showToast is true, a non-200 code shows a short toast before returning false. A 200
     * code never shows a toast.
     */
    public boolean isSuccessful(boolean showToast) {
        boolean isSuccess =  statusCode == 200;
        if (showToast && !isSuccess) {
            handleStatusCode();
        }
        return isSuccess;
    }

    public void handleStatusCode() {
        // Shows the desc text when it has content. An empty or null desc falls back to
        // Common.getResultText for the status code.
        ToastUtils.showShort(TextUtils.isEmpty(desc) ? Common.getResultText(Utils.getApp(), statusCode) : desc);
    }
}
