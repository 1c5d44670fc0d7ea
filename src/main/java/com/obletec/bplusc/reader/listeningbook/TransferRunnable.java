/*
 * Runnable that, when run, passes its player to the static StreamingMediaPlayer step that moves
 * playback onto the complete downloaded file.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 下载完成后换到完整文件上的播放器
 */
final class TransferRunnable implements Runnable {
    private final StreamingMediaPlayer player;

    TransferRunnable(StreamingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        StreamingMediaPlayer.transferBufferToMediaPlayerAfterDownloadComplete(player);
    }
}
