/*
 * Three-button dialog that reports the choice to a Handler as an empty message whose what is
 * UPLOAD or RESTORE; the later button dismisses the dialog without sending a message.
 */
package com.obletec.bplusc.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.briremex.client.R;

/**
 * 云端同步（登录后）：把本地书架上传到云端，或把云端书架取回本地；选择交给 handler
 */
final class CloudSyncDialog implements DialogInterface.OnClickListener
{
    static final int UPLOAD = 1;

    static final int RESTORE = 2;

    private final AlertDialog dialog;

    private Handler handler;

    CloudSyncDialog(Context context)
    {
        dialog = new AlertDialog.Builder(context).setTitle(R.string.menu_cloud_sync)
            .setMessage(R.string.cloud_sync_message).setPositiveButton(R.string.cloud_sync_upload, this)
            .setNeutralButton(R.string.cloud_sync_restore, this).setNegativeButton(R.string.upgrade_later, null)
            .create();
    }

    void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    void setCancelable(boolean cancelable)
    {
        dialog.setCancelable(cancelable);
    }

    void show()
    {
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface d, int which)
    {
        // With no handler set, a choice only closes the dialog.
        if (handler != null)
        {
            // Only the positive and neutral buttons use this listener, so anything other than
            // positive is the neutral restore button.
            handler.sendEmptyMessage(which == DialogInterface.BUTTON_POSITIVE ? UPLOAD : RESTORE);
        }
    }
}
