package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.reader.ui.CommentIssue;

/**
 * Action given to LoginHelper.checkLogin from the error dialog. It opens CommentIssue with
 * no extras.
 */
final class CommentIssueAction extends LoginAction {
    final LoadingErrorView errorView;

    CommentIssueAction(LoadingErrorView view) {
        errorView = view;
    }

    @Override
    public final void execute() {
        Intent intent = new Intent(errorView.activity, CommentIssue.class);
        errorView.activity.startActivity(intent);
    }

}
