/*
 * Keeps the application context from init and uses it to turn response codes into user messages
 * and to read app details. Every method that reads context needs init to have been called first.
 */
package com.obletec.bplusc.util;

import android.content.Context;

import com.briremex.client.R;
import com.obletec.bplusc.login.LoginInfo;

/**
 * 返回码对应的提示：-1 为网络错误，其余取字符串资源 server_response_{码}（负号写作 m），没有时为通用提示
 */
public final class ErrorMessages {
    private static Context context;

    private ErrorMessages() {
    }

    public static void init(Context ctx) {
        // Keeping the application context rather than the one passed in avoids holding an activity
        // past its lifetime.
        context = ctx.getApplicationContext();
    }

    public static String getMessage(String code) {
        if (code == null || "-1".equals(code)) {
            return context.getString(R.string.network_error_hint);
        }
        // "-" cannot appear in a resource name, so "-5" looks up server_response_m5 and "200"
        // looks up server_response_200.
        String name = "server_response_" + code.replace("-", "m");
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such resource exists; the default string then receives
        // the code as its format argument.
        return id != 0 ? context.getString(id) : context.getString(R.string.server_response_default, code);
    }

    private static final ErrorMessages instance = new ErrorMessages();

    public static ErrorMessages getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /** 应用的版本名，取不到时为 null */
    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 屏幕宽度（像素） */
    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 登录用户的用户名 */
    public static String getUserId() {
        return LoginInfo.getUserName();
    }

    public static String getSpid() {
        return context.getString(R.string.spid);
    }
}
