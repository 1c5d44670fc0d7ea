/*
 * LoginAction subclass that holds the activity; execute passes it to the static
 * ListeningBookActivity.requestAddBookmark.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginAction;

/**
 * 登录后在当前位置加书签
 */
final class AddBookmarkLoginAction extends LoginAction {
    private final ListeningBookActivity activity;

    AddBookmarkLoginAction(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        ListeningBookActivity.requestAddBookmark(activity);
    }
}
