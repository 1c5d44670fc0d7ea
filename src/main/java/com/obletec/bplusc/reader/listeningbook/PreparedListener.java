/*
 * Starts the prepared media player, marks the streaming player PLAYING and sends the beginplay
 * action.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

/**
 * 在线播放器准备好时开始播放，并广播 beginplay
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final StreamingMediaPlayer player;

    PreparedListener(StreamingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare callback from a MediaPlayer that has since been replaced, so stale
        // audio is not started.
        if (player.mediaPlayer == mp) {
            mp.start();
            player.state = PlayState.PLAYING;
            player.sendAction("com.briremex.client.listeningbook.beginplay");
        }
    }
}
