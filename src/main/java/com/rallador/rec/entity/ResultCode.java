/*
 * Defines the server result codes the app knows and turns each into a message for the user through
 * getErrorMsg.
 */
package com.rallador.rec.entity;

import android.content.Context;

import com.rallador.rec.R;

public class ResultCode {
    /**
     * The codes are not contiguous: 13 and 17 to 20 have no constant here.
     */
    public static final int EXCEPTION = 1;//网络异常，请稍后重试
    public static final int USERNAME_EXIST = 10; //账号已经注册
    public static final int EMAIL_NOT_EXIST = 11;// 邮箱未注册
    public static final int USERNAME_OR_PASSWORD_ERROR = 12;// 用户名或密码不正确
    public static final int AUTH_CODE_ERROR = 14;//授权码不正确

    public static final int UPLOAD_IMAGE_ERROR = 15; //上传图片失败
    public static final int USERNAME_OR_MAC_ERROR = 16; //账号或mac不存在

    public static final int GROUP_NAME_IS_EXIST = 21; //组名已经存在


    /**
     * Looks up most messages in the app's string resources through context, so a non-null Context
     * is needed for those codes; codes 14 and 15 return fixed English text instead. Any other
     * code, such as 13, matches no case and returns the empty string, never null.
     */
    public static String getErrorMsg(Context context, int errorCode) {
        String errorMsg = "";
        switch (errorCode) {
            case EXCEPTION:
                errorMsg = context.getResources().getString(R.string.tip_request_timeout);
                break;
            case USERNAME_EXIST:
                errorMsg = context.getResources().getString(R.string.tip_username_exist);
                break;
            case EMAIL_NOT_EXIST:
                errorMsg = context.getResources().getString(R.string.tip_email_not_exist);
                break;
            case USERNAME_OR_PASSWORD_ERROR:
                errorMsg = context.getResources().getString(R.string.tip_username_or_password_error);
                break;
            case AUTH_CODE_ERROR:
                errorMsg = " Authorization code is incorrect";
                break;
            case UPLOAD_IMAGE_ERROR:
                errorMsg = "Failed to upload images";
                break;
            case USERNAME_OR_MAC_ERROR:
                errorMsg = context.getResources().getString(R.string.tip_username_or_mac_not_exist);
                break;
            case GROUP_NAME_IS_EXIST:
                errorMsg = context.getResources().getString(R.string.tip_group_name_is_exist);
                break;
        }
        return errorMsg;
    }
}
