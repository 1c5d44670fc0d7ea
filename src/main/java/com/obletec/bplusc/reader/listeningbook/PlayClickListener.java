/*
 * Handles the play button. With no track it does nothing. If both the streaming and local players
 * are null, it reloads the chapter online or locally, according to the track. Otherwise it calls
 * play on the shared player.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 播放/暂停；这一章已停止（播放器已释放）时重新开始
 */
final class PlayClickListener implements View.OnClickListener {
    private final ListeningBookActivity activity;

    PlayClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListeningPlayer player = PlayerManager.getInstance().getPlayer();
        if (player.getTrack() == null) {
            return;
        }
        if (player.getStreamingPlayer() == null && player.getLocalPlayer() == null) {
            if (player.getTrack().isOnline()) {
                ListeningBookManager.getInstance().reloadOnline();
            } else {
                ListeningBookManager.getInstance().reloadLocal();
            }
        } else {
            player.play();
        }
    }
}
