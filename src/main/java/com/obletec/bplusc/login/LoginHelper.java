/*
 * Runs LoginAction callbacks around logging in. login() first tries a silent sign-in with stored
 * credentials, handled by SilentLoginHandler. Otherwise, or when that sign-in is refused, the
 * action joins the static pending list and the login page opens unless one is already live.
 * finishLogin, called when the page closes, empties the list and runs execute or onCancel on each
 * action. Because actions are queued before the page check, several callers share one login page.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.LoginPresenter;
import com.obletec.bplusc.util.CodeParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录入口：checkLogin 已登录时立即执行操作，否则登录成功后执行；取消登录时调用操作的 onCancel
 */
public final class LoginHelper {
    /**
     * Only needed for the instance method showLogin; the other entry points are static.
     */
    private static LoginHelper instance;

    /** 等待登录的操作 */
    private static final List<LoginAction> pending = new ArrayList<LoginAction>();

    private LoginHelper() {
    }

    public static synchronized LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /** 打开登录界面 */
    public void showLogin(Context context) {
        showLoginPage(context, null);
    }

    /** 已登录时立即执行，否则登录后执行 */
    public static void checkLogin(Context context, LoginAction action) {
        if (LoginInfo.isLoggedIn()) {
            action.execute();
        } else {
            login(context, action);
        }
    }

    /**
     * 重新登录后执行：有保存的用户名和密码时直接向服务器登录，失败或没有时打开登录界面
     */
    public static void login(Context context, LoginAction action) {
        // Both stored values must be non-empty; otherwise no silent attempt is made.
        if (!CodeParser.isEmpty(LoginInfo.getUserName()) && !CodeParser.isEmpty(LoginInfo.getPassword())) {
            signIn(LoginInfo.getUserName(), LoginInfo.getPassword(), new SilentLoginHandler(context, action));
        } else {
            showLoginPage(context, action);
        }
    }

    /** 发送登录请求，回复的 what 为 LoginPresenter.TYPE */
    static AbsPresenter signIn(String userName, String password, Handler handler) {
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        bundle.putString("password", password);
        AbsPresenter presenter = new LoginPresenter(handler);
        LoginTask.add(presenter);
        presenter.sendRequest(bundle);
        return presenter;
    }

    static void showLoginPage(Context context, LoginAction action) {
        // Queued even when a page is already open, so the action runs when that page closes.
        if (action != null) {
            pending.add(action);
        }
        // A page that is finishing counts as gone, so a new one is started rather than relying on
        // it.
        if (LoginPage.current == null || LoginPage.current.isFinishing()) {
            Intent intent = new Intent(context, LoginPage.class);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** 登录界面关闭：登录成功时执行等待的操作，否则取消它们 */
    static void finishLogin(boolean signedIn) {
        // Copied and cleared before running, so an action that calls login again is added to a
        // fresh list rather than the one being iterated.
        List<LoginAction> actions = new ArrayList<LoginAction>(pending);
        pending.clear();
        for (LoginAction action : actions) {
            if (signedIn) {
                action.execute();
            } else {
                action.onCancel();
            }
        }
    }

    /** 用保存的账号重新登录的回复 */
    static final class SilentLoginHandler extends Handler {
        private final Context context;

        private final LoginAction action;

        SilentLoginHandler(Context context, LoginAction action) {
            this.context = context;
            this.action = action;
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 0 runs the action. -1 shows the network toast and cancels it. Any other code,
            // for example a refused stored password, falls back to the login page with the same
            // action.
            if (msg.arg1 == 0) {
                action.execute();
            } else if (msg.arg1 == -1) {
                Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                action.onCancel();
            } else {
                showLoginPage(context, action);
            }
        }
    }
}
