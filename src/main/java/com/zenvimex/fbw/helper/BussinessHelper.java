/*
 * Runs an action only when the user is logged in; otherwise it opens the login screen and leaves
 * the action with the calling activity.
 */
package com.zenvimex.fbw.helper;

import android.content.Context;
import android.content.Intent;

import com.zenvimex.fbw.activity.LoginActivity;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;

public class BussinessHelper {
    /**
     * 该方法用来判断实现做可执行事情之前判断登录
     * 如果已经登录过，就执行LoginSucessCallback里的onSuccessThen
     * 方法里的内容，如果没有，先登录。
     */
    public static void loginVerify(Context context, LoginSucessCallback callback) {
        // The login state comes from the "ISLOGIN" preference, and false is assumed when it is
        // unset.
        if (PreferenceHelper.getBoolean("ISLOGIN", false)) {
            callback.onSuccessThen();
        } else {
            ((BaseActivity) context).setLoginSucessCallBack(callback);
            Intent intent = new Intent(context, LoginActivity.class);
            ((BaseActivity) context).startActivityForResult(intent, BaseActivity.REQUEST_CODE_LOGIN);
        }
    }

}
