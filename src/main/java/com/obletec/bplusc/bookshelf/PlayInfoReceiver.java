/*
 * Mirrors listening-book broadcasts into the main activity's title bar animation and flags,
 * choosing the branch by intent action. Actions that are not listed are ignored. The play-info
 * update replays the current chapter through activity.listeningCallback and registers that
 * callback with PlayerManager, so later playback events reach it.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.reader.listeningbook.PlayerManager;
import com.obletec.bplusc.reader.listeningbook.Track;

final class PlayInfoReceiver extends BroadcastReceiver {
    final LocalMainActivity activity;

    PlayInfoReceiver(LocalMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_update_playinfo_b+ccom.briremex.client".equals(action)) {
            // Nothing happens while the player has no chapter info.
            if (LocalMainActivity.getListeningPlayer().getChapterInfo() != null) {
                Track track = LocalMainActivity.getListeningPlayer().getChapterInfo();
                this.activity.listeningCallback.onChapterPlaying(track);
                PlayerManager.getInstance().addPlaybackListener(this.activity.listeningCallback);
            }
        } else if (action.equals("com.briremex.client.listeningbook.playerstopseek")) {
            // After a seek ends, the animation follows the player's actual state.
            if (LocalMainActivity.getListeningPlayer().isPlaying()) {
                this.activity.setTitleBarListeningStartAnimation();
            } else {
                this.activity.setTitleBarListeningStopAnimation();
            }
        } else if (action.equals("com.briremex.client.listeningbook.beginplay")) {
            this.activity.setTitleBarListeningStartAnimation();
        } else if ("office_onPause".equals(action)) {
            // Stores the ONPAUSE extra, which is false when the extra is missing.
            this.activity.fromOfficeNotice = intent.getBooleanExtra("ONPAUSE", false);
        } else if (action.equals("com.briremex.client.listeningbook.servicepalyedcomplete")) {
            this.activity.setTitleBarListeningStopAnimation();
        }
    }
}
