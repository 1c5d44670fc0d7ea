package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.reader.RecommendBook;

/**
 * Action given to LoginHelper.checkLogin from the error dialog. It opens RecommendBook with
 * recommend_style set to 1.
 */
final class RecommendBookAction extends LoginAction {
    final LoadingErrorView errorView;

    RecommendBookAction(LoadingErrorView view) {
        errorView = view;
    }

    @Override
    public final void execute() {
        Intent intent = new Intent(errorView.activity, RecommendBook.class);
        intent.putExtra("recommend_style", 1);
        errorView.activity.startActivity(intent);
    }

}
