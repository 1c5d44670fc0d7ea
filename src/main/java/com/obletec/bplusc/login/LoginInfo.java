/*
 * Keeps the signed-in account, phone number, login type, verified flag and server session in
 * static fields, backed by the private "login_info" preferences. init loads every field from those
 * preferences. Each setter changes its fields and then writes all six back through save, so after
 * init the stored copy follows memory. getInstance runs init only on its first call, or on the
 * first call after release. Every static read and write goes through the class lock. isLoggedIn
 * looks only at the session, so clearSession logs the user out but keeps the saved user name.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.util.CodeParser;

/**
 * 登录信息：账号（用户名、密码）、手机号、登录方式、是否已验证和服务器给的会话，保存在 login_info 中
 */
public final class LoginInfo {
    /** 登录请求进行中 */
    public static boolean loginRunning;

    /**
     * Null until init runs. save skips writing while it is null, so a setter called before init
     * changes only memory.
     */
    private static SharedPreferences prefs;

    private static LoginInfo instance;

    private static String userName;

    private static String password;

    private static String msisdn;

    private static String session;

    private static int loginType;

    private static boolean verified;

    private LoginInfo() {
    }

    /** 读入保存的登录信息 */
    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // A missing key gives a null string, login type 0 and unverified, which together read as
        // logged out.
        userName = prefs.getString("userName", null);
        password = prefs.getString("password", null);
        msisdn = prefs.getString("msisdn", null);
        session = prefs.getString("session", null);
        loginType = prefs.getInt("loginType", 0);
        verified = prefs.getBoolean("verified", false);
    }

    /**
     * Later calls return the same object without re-reading the preferences, even when given a
     * different Context.
     */
    public static synchronized LoginInfo getInstance(Context context) {
        if (instance == null) {
            init(context);
            instance = new LoginInfo();
        }
        return instance;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Only drops the instance; the static fields keep their values, and the next getInstance
     * reloads them from the preferences.
     */
    public void release() {
        instance = null;
    }

    /** 设置账号，不改变会话 */
    public static synchronized void setAccount(String name, String pwd) {
        userName = name;
        password = pwd;
        save();
    }

    /** 登录成功：记下会话、手机号、登录方式和验证状态 */
    public static synchronized void setLogin(String newSession, String newMsisdn, int type, boolean isVerified) {
        session = newSession;
        msisdn = newMsisdn;
        loginType = type;
        verified = isVerified;
        save();
    }

    /** 会话失效（7071） */
    public static synchronized void clearSession() {
        session = null;
        save();
    }

    private static void save() {
        if (prefs != null) {
            // All six values go into one edit, and commit writes it synchronously on the calling
            // thread.
            prefs.edit().putString("userName", userName).putString("password", password)
                    .putString("msisdn", msisdn).putString("session", session).putInt("loginType", loginType)
                    .putBoolean("verified", verified).commit();
        }
    }

    public static synchronized String getUserName() {
        return userName;
    }

    public static synchronized String getPassword() {
        return password;
    }

    public static synchronized String getMsisdn() {
        return msisdn;
    }

    public static synchronized String getSession() {
        return session;
    }

    /** 有有效的会话 */
    public static synchronized boolean isLoggedIn() {
        return !CodeParser.isEmpty(session);
    }

    /** 有保存的用户 */
    public static synchronized boolean hasLoginUser() {
        return !CodeParser.isEmpty(userName);
    }

    /**
     * Needs a session as well, so after clearSession this returns false even though the stored
     * verified flag is still true.
     */
    public static synchronized boolean isLoginVerified() {
        return isLoggedIn() && verified;
    }
}
