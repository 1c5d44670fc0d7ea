/*
 * Handles taps on the error dialog's buttons, which are told apart by a numeric view tag. Each
 * handled tag closes the dialog first. Some tags then open help or show login, and others run the
 * recommend-book or comment-issue action through the login check.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.login.LoginHelper;

final class LoadingErrorClickListener implements View.OnClickListener {
    final LoadingErrorView errorView;

    LoadingErrorClickListener(LoadingErrorView view) {
        errorView = view;
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a decimal integer string. A null tag throws NullPointerException, and
        // text such as "retry" throws NumberFormatException.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
        case 0:
            errorView.dialog.close();
            break;
        case 2:
            errorView.dialog.close();
            // Both actions go through LoginHelper.checkLogin rather than starting their
            // activity directly.
            LoginHelper.checkLogin(errorView.activity, errorView.recommendBookAction);
            break;
        case 3:
            errorView.dialog.close();
            LoginHelper.checkLogin(errorView.activity, errorView.commentIssueAction);
            break;
        case 5:
            errorView.dialog.close();
            Intent intent = new Intent(errorView.activity, HelpMainPage.class);
            errorView.activity.startActivity(intent);
            break;
        case 6:
            errorView.dialog.close();
            break;
        case 32:
        case 33:
            errorView.dialog.close();
            LoginHelper.getInstance().showLogin(errorView.activity);
            break;
        // Unlisted tags, such as 1 or 4, leave the dialog open.
        default:
            break;
        }
    }

}
