/*
 * Inflates its layout into itself and looks up the seek bar and labels by id on each call. The
 * seek bar runs from 0 to 1000, so callers map playback position as a fraction of duration. The
 * hint label is shown during a drag and hidden again by hideSeekHint.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 播放进度：进度条（0..1000）、当前时间、总时长，拖动时显示跳转到的时间
 */
public class ListeningBookScrollableIndicatorBar extends RelativeLayout {
    public ListeningBookScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.listening_indicator_bar, this);
        // With a maximum of 1000, halfway through a 30 minute chapter is progress 500.
        getSeekBar().setMax(1000);
    }

    public TextView getTimeLabel() {
        return (TextView) findViewById(R.id.indicator_time);
    }

    public TextView getDurationLabel() {
        return (TextView) findViewById(R.id.indicator_duration);
    }

    public SeekBar getSeekBar() {
        return (SeekBar) findViewById(R.id.indicator_seekbar);
    }

    public void setTotalTime(String time) {
        getDurationLabel().setText(time);
    }

    public void setCurrentTime(String time) {
        getTimeLabel().setText(time);
    }

    /** 拖动到 progress（0..1000）时显示跳转到的时间 */
    public void showSeekProgress(int progress, String time) {
        TextView hint = (TextView) findViewById(R.id.indicator_seek_hint);
        hint.setText(time);
        hint.setVisibility(View.VISIBLE);
    }

    public void hideSeekHint() {
        findViewById(R.id.indicator_seek_hint).setVisibility(View.GONE);
    }

    public void release() {
        // Clearing the listener stops seek callbacks from reaching the owner after release.
        getSeekBar().setOnSeekBarChangeListener(null);
    }
}
