package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.MainScreenPresenter;
import com.obletec.bplusc.presenter.model.BookmarkResult;

final class LocalMainMessageHandler extends Handler {
    final LocalMainActivity activity;

    LocalMainMessageHandler(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages that arrive after the activity's handler field is cleared are dropped.
        if (this.activity.handler != null) {
            // The welcome-info reply carries a BookmarkResult in obj, and what 1 says its images
            // are all downloaded. Other codes are ignored.
            if (msg.what == MainScreenPresenter.TYPE) {
                this.activity.handleWelcomeInfo((BookmarkResult) msg.obj);
            } else if (msg.what == 1) {
                this.activity.onWelcomeImagesReady();
            }
        }
    }
}
