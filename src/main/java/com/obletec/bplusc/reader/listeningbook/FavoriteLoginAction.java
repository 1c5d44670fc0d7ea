/*
 * LoginAction run after login: shows the activity's loading dialog, then sends a favourite request
 * for the activity's contentId through favoritePresenter.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginAction;

/**
 * 登录后收藏这本书
 */
final class FavoriteLoginAction extends LoginAction {
    private final ListeningBookActivity activity;

    FavoriteLoginAction(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // Shown before the request so it covers the wait for the presenter's reply.
        activity.showLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("contentID", activity.contentId);
        activity.favoritePresenter.sendRequest(bundle);
    }
}
