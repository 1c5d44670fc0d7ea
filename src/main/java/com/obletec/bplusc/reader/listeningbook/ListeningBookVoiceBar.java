/*
 * Shows the music stream volume in a SeekBar sized to the stream's maximum steps, and starts
 * invisible. Callers change currentVolume, call refreshVolume, then call scheduleHide. The Handler
 * runs this view as a Runnable to hide it, and release drops any pending hide.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * 音量条：显示音乐音量（0..maxVolume），调节后一会儿隐藏
 */
public class ListeningBookVoiceBar extends FrameLayout implements Runnable {
    /**
     * Measured in the same steps as maxVolume; it moves the bar only when refreshVolume is called.
     */
    int currentVolume;

    int maxVolume;

    AudioManager audioManager;

    SeekBar volumeSeekBar;

    private final Handler handler = new Handler();

    public ListeningBookVoiceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar = new SeekBar(context);
        volumeSeekBar.setMax(maxVolume);
        addView(volumeSeekBar);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        refreshVolume();
        setVisibility(View.INVISIBLE);
    }

    /** 3 秒后隐藏 */
    public void scheduleHide() {
        // Removing first pushes the hide back on every adjustment, so it happens 3 seconds after
        // the last one.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 3000L);
    }

    /** 显示 currentVolume */
    public void refreshVolume() {
        volumeSeekBar.setProgress(currentVolume);
    }

    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public void run() {
        setVisibility(View.INVISIBLE);
    }

    public void release() {
        handler.removeCallbacks(this);
    }
}
