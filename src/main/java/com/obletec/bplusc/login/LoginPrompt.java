/*
 * Shows a short toast asking the user to log in, then opens the login screen through LoginHelper;
 * used for replies that need a signed-in user.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.widget.Toast;

import com.briremex.client.R;

/**
 * 需要登录才能继续时（返回码 7187）的提示，并打开登录界面
 */
public final class LoginPrompt {
    private LoginPrompt() {
    }

    public static void show(Context context) {
        Toast.makeText(context, R.string.login_prompt_text, Toast.LENGTH_SHORT).show();
        LoginHelper.getInstance().showLogin(context);
    }
}
