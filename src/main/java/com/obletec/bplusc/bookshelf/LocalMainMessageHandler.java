package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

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
            // what 22 carries a BookmarkResult in obj, and what 1 asks for a refresh. Other codes
            // are ignored.
            if (msg.what == 22) {
                BookmarkResult result = (BookmarkResult) msg.obj;
                this.activity.handleBookmarkResult(result);
            } else if (msg.what == 1) {
                this.activity.handleRefreshMessage();
            }
        }
    }
}
