/*
 * MediaPlayer error callback that reports every error, whatever its codes, as 8.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.MediaPlayer;

/**
 * 在线播放器出错时报告代码 8
 */
final class ErrorListener implements MediaPlayer.OnErrorListener {
    private final StreamingMediaPlayer player;

    ErrorListener(StreamingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        player.reportException(8);
        // Returning true marks the error handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
