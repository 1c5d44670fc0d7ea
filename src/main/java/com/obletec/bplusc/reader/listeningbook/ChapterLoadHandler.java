/*
 * Applies a Track, posted by ChapterLoadTask, to ListeningBookActivity on this Handler's Looper:
 * play info first, then the whole listening UI.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * 在界面线程上显示 ChapterLoadTask 交来的一章
 */
final class ChapterLoadHandler extends Handler {
    private final ListeningBookActivity activity;

    ChapterLoadHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped while the activity's playButton is null.
        if (activity.playButton != null) {
            ListeningBookActivity.updatePlayInfo(activity, (Track) msg.obj);
            ListeningBookActivity.updateListeningUI(activity);
        }
    }
}
