/*
 * Finishes the ListeningBookActivity it holds whenever any broadcast it is registered for arrives,
 * ignoring the intent's content.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 结束收听的广播：关闭播放界面
 */
final class FinishBroadcastReceiver extends BroadcastReceiver {
    private final ListeningBookActivity activity;

    FinishBroadcastReceiver(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
