/*
 * Shows an AlertDialog for a failed request and, when a callback is given, turns its positive
 * button into a retry. The message comes from ErrorMessages for the code, except 7071, which gets
 * the relogin text and button label. retry() checks the network first. For 7071 it then logs in
 * again through LoginHelper with a ResendAction, so the request is resent only once login runs
 * that action. The last dialog created is kept in the static showing field, which isShowing()
 * reads.
 */
package com.obletec.bplusc.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.briremex.client.R;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 请求出错的对话框。带回调时可以重试：7071（会话失效）先重新登录再调用 resendRequest(true)，
 * 其它码直接调用 resendRequest(true)；没有网络时调用 resendRequest(false)。同一时间只显示一个。
 */
public class ErrorDialog {
    /**
     * Static, so the check covers dialogs from every screen. Each show() overwrites it.
     */
    private static AlertDialog showing;

    private final Context context;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    /** 已有出错对话框在显示（任何界面的，同一时间只显示一个） */
    public static boolean isShowing(Context context) {
        return showing != null && showing.isShowing();
    }

    /** 没有返回码时的网络错误提示 */
    public void showDialog() {
        show(null, null);
    }

    /**
     * @param code 返回码
     * @param callback 重试时的回调，为 null 时只有确定按钮
     */
    public void show(final String code, final LoginCallback callback) {
        boolean relogin = "7071".equals(code);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.error_dialog_title)
                .setMessage(relogin ? context.getString(R.string.error_dialog_relogin_message)
                        : ErrorMessages.getMessage(code));
        if (callback == null) {
            // With no callback, the only button closes the dialog.
            builder.setPositiveButton(R.string.error_dialog_ok, null);
        } else {
            builder.setPositiveButton(relogin ? R.string.error_dialog_relogin : R.string.error_dialog_retry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retry(code, callback);
                        }
                    });
            // Cancel closes without calling the callback, so nothing is resent.
            builder.setNegativeButton(R.string.error_dialog_cancel, null);
        }
        showing = builder.create();
        showing.show();
    }

    final void retry(String code, LoginCallback callback) {
        // Without a network, resendRequest(false) is called for every code, including 7071, and no
        // login is tried.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            callback.resendRequest(false);
        } else if ("7071".equals(code)) {
            // LoginHelper.login runs ResendAction.execute after a silent or manual login.
            LoginHelper.login(context, new ResendAction(callback));
        } else {
            callback.resendRequest(true);
        }
    }

    /** 重新登录后重发 */
    static final class ResendAction extends LoginAction {
        private final LoginCallback callback;

        ResendAction(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void execute() {
            callback.resendRequest(true);
        }
    }
}
