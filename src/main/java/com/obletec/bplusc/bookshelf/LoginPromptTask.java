/*
 * Login action that the bookshelf passes to LoginHelper.checkLogin. When executed, it opens a
 * cancelable cloud sync dialog that reports to the shelf's syncDialogHandler.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginAction;

/**
 * 登录提示页
 * 
 */
final class LoginPromptTask extends LoginAction
{
    final LocalBookshelf shelf;

    LoginPromptTask(LocalBookshelf pShelf)
    {
        this.shelf = pShelf;
    }

    @Override
    public void execute()
    {
        CloudSyncDialog dialog = new CloudSyncDialog(shelf.context);
        dialog.setHandler(shelf.syncDialogHandler);
        dialog.setCancelable(true);
        dialog.show();
    }
}
