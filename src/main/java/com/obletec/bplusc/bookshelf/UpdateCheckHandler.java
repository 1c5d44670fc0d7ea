/*
 * Handles the reply to the shelf's update check on the main thread. The progress dialog is closed
 * and the presenter released first, and a reply whose check was canceled is then dropped. An error
 * code in arg1 or a missing result becomes a long toast with the mapped message; otherwise
 * updateType decides between the upgrade dialog and an up-to-date toast.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.briremex.client.R;
import com.obletec.bplusc.presenter.model.BookmarkResult;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 书架菜单“检查更新”的回复：有新版本时打开升级提示，否则提示已是最新
 */
final class UpdateCheckHandler extends Handler
{
    final LocalBookshelf shelf;

    UpdateCheckHandler(LocalBookshelf shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        shelf.dismissUpdateDialog();
        shelf.updatePresenter = null;
        if (shelf.updateDialog == null)
        {
            // 检查已被取消
            return;
        }
        shelf.updateDialog = null;
        BookmarkResult result = (BookmarkResult) msg.obj;
        if (msg.arg1 != 0 || result == null)
        {
            Toast.makeText(shelf.context, ErrorMessages.getMessage(String.valueOf(msg.arg1)), Toast.LENGTH_LONG).show();
            return;
        }
        // Zero or less, for example 0, shows the up-to-date toast; 1 or more stores the URL and
        // opens the upgrade dialog with that type.
        int type = CodeParser.parseInt(result.getValue("Response.CheckUpdateRsp.updateType"), 0);
        if (type > 0)
        {
            shelf.updateUrl = result.getValue("Response.CheckUpdateRsp.url");
            shelf.showUpgradeDialog(type);
        }
        else
        {
            Toast.makeText(shelf.context, R.string.upgrade_newest, Toast.LENGTH_SHORT).show();
        }
    }
}
