/*
 * Wraps a single MediaPlayer. start releases any previous player, prepares the new one
 * synchronously, seeks, plays, and broadcasts. The prepared flag guards every later call on the
 * player. Completion, stop and reset clear prepared, after which position and duration read as 0
 * and resume does nothing until start is called again.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

import java.io.IOException;

/**
 * 下载到本地的一章的播放器（MediaPlayer）。开始播放时广播 beginplay；播完时像在线播放一样广播
 * palyedcomplete（播放界面在时）或 servicepalyedcomplete；文件不能播放时广播 EXCEPTION。
 */
public class ChapterEventListener implements MediaPlayer.OnCompletionListener {
    private final Context context;

    private MediaPlayer mediaPlayer;

    /**
     * True only between a successful prepare and the next completion, stop or reset. Every player
     * call checks it first, so mediaPlayer is not used after release.
     */
    private boolean prepared;

    /** 播放界面拖动进度时使用的标记 */
    public boolean seekFlag;

    public ChapterEventListener(Context context) {
        this.context = context;
    }

    /** 从 startPos 毫秒处开始播放文件 */
    public void start(String path, long startPos) {
        // Any earlier player is released first, so only one player instance exists at a time.
        reset();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            prepared = true;
            if (startPos > 0) {
                // The start position is cast to int milliseconds, which is what MediaPlayer.seekTo
                // takes.
                mediaPlayer.seekTo((int) startPos);
            }
            mediaPlayer.start();
            context.sendBroadcast(new Intent("com.briremex.client.listeningbook.beginplay"));
        } catch (IOException | RuntimeException e) {
            Logger.error("ChapterEventListener", "cannot play " + path + ": " + e);
            reset();
            context.sendBroadcast(new Intent("com.briremex.client.listeningbook.EXCEPTION"));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        prepared = false;
        // The completion action depends on whether the listening activity is currently open.
        context.sendBroadcast(new Intent(ListeningBookActivity.getInstance() != null
                ? "com.briremex.client.listeningbook.palyedcomplete"
                : "com.briremex.client.listeningbook.servicepalyedcomplete"));
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        // Short-circuit evaluation keeps mediaPlayer from being touched when nothing is prepared.
        return prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void play() {
        resume();
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    /** 位置（毫秒），没有在播放的文件时为 0 */
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** 时长（毫秒），没有在播放的文件时为 0 */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void stop() {
        // stop leaves the player allocated but clears prepared, so resume and seekTo do nothing
        // until start builds a new player.
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void reset() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        reset();
    }
}
