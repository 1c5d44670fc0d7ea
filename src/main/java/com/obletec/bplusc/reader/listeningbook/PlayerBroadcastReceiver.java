/*
 * Forwards each player broadcast to the activity's handlePlayerIntent, but only once the play
 * button exists. Broadcasts that arrive before the views are built are dropped.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 播放的广播交给播放界面的 handlePlayerIntent
 */
final class PlayerBroadcastReceiver extends BroadcastReceiver {
    private final ListeningBookActivity activity;

    PlayerBroadcastReceiver(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.playButton != null) {
            ListeningBookActivity.handlePlayerIntent(activity, intent);
        }
    }
}
