/*
 * Shows an alert with the 7187 server-response text and one confirm button that only dismisses it.
 * It has no title and no callback.
 */
package com.obletec.bplusc.login;

import android.app.AlertDialog;
import android.content.Context;

import com.briremex.client.R;

/**
 * 账号受限（返回码 7187）时的提示框
 */
public final class AccountNotice
{
    private AccountNotice()
    {
    }

    public static void show(Context context)
    {
        new AlertDialog.Builder(context).setMessage(R.string.server_response_7187)
            .setPositiveButton(R.string.button_confirm, null).show();
    }
}
