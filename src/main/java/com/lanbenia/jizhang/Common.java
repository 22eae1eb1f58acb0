/*
 * Lists the status codes a request can end with, plus two invalid markers, and turns a status code
 * into localized text through getResultText.
 */
package com.lanbenia.jizhang;

import android.content.Context;

public class Common {

    /**
     * 请求成功
     */
    public static final int STATUS_CODE_SUCCESS = 200;

    /**
     * 未知错误
     */
    public static final int STATUS_CODE_UNKNOWN_ERROR = -1;
    /**
     * 需要登录
     */
    public static final int STATUS_CODE_LOGIN_REQUIRED = 410;

    /**
     * 数据连接已断开
     */
    public static final int STATUS_CODE_DATA_DISCONNECTED = 101;

    /**
     * 网络请求错误
     */
    public static final int STATUS_CODE_CONNECT_ERROR = 102;

    /**
     * 用户取消请求
     */
    public static final int STATUS_CODE_USER_CANCELED = 103;

    /**
     * IO错误
     */
    public static final int STATUS_CODE_IO_ERROR = 104;

    /**
     * 非法请求
     */
    public static final int STATUS_CODE_BAD_REQUEST = 201;

    /**
     * 请求对象不存在
     */
    public static final int STATUS_CODE_DOES_NOT_EXIST = 202;

    /**
     * 重复请求
     */
    public static final int STATUS_CODE_REPEAT_REQUEST = 203;

    /**
     * 客户端时序错误
     */
    public static final int STATUS_CODE_TIME_SEQ_ERROR = 204;

    /**
     * 系统未初始化
     */
    public static final int STATUS_CODE_SYS_NOT_INIT = 205;

    /**
     * 参数为空
     */
    public static final int STATUS_CODE_EMPTY_PARAMS = 206;

    /**
     * 非法参数
     */
    public static final int STATUS_CODE_INVALID_PARAMS = 207;

    /**
     * 打开连接错误
     */
    public static final int STATUS_CODE_OPEN_CONN_ERROR = 1002;

    /**
     * 错误的请求地址
     */
    public static final int STATUS_CODE_BAD_URL_ERROR = 1001;

    /**
     * 无效的GUID值
     */
    public static final int GUID_INVALID = -1;

    /**
     * 无效文件时间
     */
    public static final int INVALID_FILE_TIME = -1;

    /**
     * Maps a status code to a string resource and resolves it with the context. Codes without a
     * case fall to the default, so 103, 104, 1001, 1002 and any unknown value all return the
     * unknown-error text. For example, getResultText(ctx, 104) returns status_code_unknown_error
     * rather than an IO message. GUID_INVALID and INVALID_FILE_TIME equal -1 like
     * STATUS_CODE_UNKNOWN_ERROR, so passing them here also gives the unknown-error text.
     */
    public static String getResultText(Context ctx, int code) {
        int resId;
        switch (code) {
            case Common.STATUS_CODE_SUCCESS:
                resId = R.string.status_code_success;
                break;
            case Common.STATUS_CODE_DATA_DISCONNECTED:
                resId = R.string.status_code_data_disconnected;
                break;
            case Common.STATUS_CODE_CONNECT_ERROR:
                resId = R.string.status_code_connect_error;
                break;
            case Common.STATUS_CODE_BAD_REQUEST:
                resId = R.string.status_code_bad_request;
                break;
            case Common.STATUS_CODE_DOES_NOT_EXIST:
                resId = R.string.status_code_does_not_exist;
                break;
            case Common.STATUS_CODE_REPEAT_REQUEST:
                resId = R.string.status_code_repeat_request;
                break;
            case Common.STATUS_CODE_TIME_SEQ_ERROR:
                resId = R.string.status_code_time_seq_error;
                break;
            case Common.STATUS_CODE_SYS_NOT_INIT:
                resId = R.string.status_code_sys_not_init;
                break;
            case Common.STATUS_CODE_EMPTY_PARAMS:
                resId = R.string.status_code_empty_params;
                break;
            case Common.STATUS_CODE_INVALID_PARAMS:
                resId = R.string.status_code_invalid_params;
                break;
            case Common.STATUS_CODE_LOGIN_REQUIRED:
                resId = R.string.need_login;
                break;
            case Common.STATUS_CODE_UNKNOWN_ERROR:
            default:
                resId = R.string.status_code_unknown_error;
        }
        return ctx.getString(resId);
    }
}
