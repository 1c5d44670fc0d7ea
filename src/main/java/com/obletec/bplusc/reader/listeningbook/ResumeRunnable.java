/*
 * Runnable that hands the streaming player's downloaded data back to its media player while the
 * download continues.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 播放中数据不够而等待后，数据够了，在变大的文件上接着播放
 */
final class ResumeRunnable implements Runnable {
    private final StreamingMediaPlayer player;

    ResumeRunnable(StreamingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        StreamingMediaPlayer.transferBufferToMediaPlayerDuringDownloading(player);
    }
}
