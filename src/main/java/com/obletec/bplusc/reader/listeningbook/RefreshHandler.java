/*
 * Main-thread handler that refreshes the listening screen's controls on every message, whatever
 * its what value.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * 延时刷新播放界面的控件（消息 0）
 */
final class RefreshHandler extends Handler {
    private final ListeningBookActivity activity;

    RefreshHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        ListeningBookActivity.updateListeningUI(activity);
    }
}
