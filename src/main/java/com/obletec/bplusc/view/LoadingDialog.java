/*
 * Progress dialog that shows the loading text, can optionally be cancelled by a touch outside, and
 * turns a cancel into a call on a CancelCallback.
 */
package com.obletec.bplusc.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.briremex.client.R;

/**
 * 等待框：show()、dismiss()、isShowing()、setMessage、setCancelable 来自 Dialog；
 * 被取消（返回键）时调用 setCancelCallback 设置的回调。调用处的 showDialog/showLoading 即 show，
 * dismissDialog/hideDialog/hideLoading/cancelLoading/release 即 dismiss，isDialogShowing/isLoading
 * 即 isShowing，setCancelListener 即 setCancelCallback。
 */
@SuppressWarnings("deprecation")
public class LoadingDialog extends ProgressDialog
{
    /**
     * @param cancelOnTouchOutside 点击框外是否取消
     */
    public LoadingDialog(Context context, boolean cancelOnTouchOutside)
    {
        super(context);
        // The message comes from resources at construction, so every dialog starts with the same
        // loading text until setMessage changes it.
        setMessage(context.getString(R.string.loading_text));
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public void setCancelCallback(final CancelCallback callback)
    {
        // Passing null removes the cancel listener. The callback runs only when the dialog is
        // cancelled, not when dismiss() closes it.
        setOnCancelListener(callback == null ? null : new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                callback.cancel();
            }
        });
    }
}
