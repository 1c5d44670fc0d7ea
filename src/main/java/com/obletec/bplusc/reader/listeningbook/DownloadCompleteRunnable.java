/*
 * Calls StreamingMediaPlayer.startMediaPlayer for its player when run, so that start can be posted
 * to another thread.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * 缓冲到足够的数据后，在已下载的部分上建播放器开始播放
 */
final class DownloadCompleteRunnable implements Runnable {
    private final StreamingMediaPlayer player;

    DownloadCompleteRunnable(StreamingMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        StreamingMediaPlayer.startMediaPlayer(player);
    }
}
