/*
 * Turns the cloud-sync dialog's choice, carried in msg.what, into a login-success call on the
 * shelf: UPLOAD goes to loginListener, RESTORE to loginSyncListener, and any other code is
 * ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 云端同步对话框的选择：1 上传本地书架，2 从云端取回
 */
final class SyncDialogHandler extends Handler
{
    final LocalBookshelf shelf;

    SyncDialogHandler(LocalBookshelf shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == CloudSyncDialog.UPLOAD)
        {
            shelf.loginListener.loginSuccess();
        }
        else if (msg.what == CloudSyncDialog.RESTORE)
        {
            shelf.loginSyncListener.loginSuccess();
        }
    }
}
