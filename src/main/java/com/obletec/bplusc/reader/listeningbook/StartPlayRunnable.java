/*
 * Starts the streaming player's media player. If a player was created, it then attaches the
 * player's completion listener so the end of the file is reported.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 缓冲中文件已下载完：在完整的文件上建播放器，播完即本章结束
 */
final class StartPlayRunnable implements Runnable {
    private final StreamingMediaPlayer player;

    StartPlayRunnable(StreamingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        StreamingMediaPlayer.startMediaPlayer(player);
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setOnCompletionListener(player.playbackCompletionListener);
        }
    }
}
