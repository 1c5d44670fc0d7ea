/*
 * Wraps an AlertDialog around the caller's view with confirm and cancel buttons; only confirm runs
 * the action given to setOnConfirm, and either button closes the dialog.
 */
package com.obletec.bplusc.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.briremex.client.R;

/**
 * 确认框：调用者的视图加上确定和取消按钮，确定时运行 setOnConfirm 给的动作
 */
public class ConfirmDialog implements DialogInterface.OnClickListener
{
    private final AlertDialog dialog;

    private Runnable onConfirm;

    public ConfirmDialog(Context context, View view)
    {
        // Cancel has no listener, so it only dismisses; confirm reports to onClick below.
        dialog = new AlertDialog.Builder(context).setView(view).setPositiveButton(R.string.button_confirm, this)
            .setNegativeButton(R.string.button_cancel, null).create();
    }

    public ConfirmDialog setOnConfirm(Runnable action)
    {
        onConfirm = action;
        return this;
    }

    public Dialog getDialog()
    {
        return dialog;
    }

    public void show()
    {
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface d, int which)
    {
        // With no action set, confirm just closes the dialog.
        if (onConfirm != null)
        {
            onConfirm.run();
        }
    }
}
