/*
 * Builds a vertical list: a remaining-time label, then one button per MINUTES entry, each tagged
 * with its minute count. A click sends the choice to PlayerService as a changeclock action in
 * milliseconds. Remaining time then arrives through onProgress, and any play state change clears
 * the label. The constructor registers this view as PlayerManager's timer listener, which release
 * undoes.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 定时关闭的弹层：选择多少分钟后停止播放（交给播放服务 changeclock），并显示剩余时间
 */
public class ListeningBookTimer extends LinearLayout implements PlayerEventListener, View.OnClickListener {
    /** 可选的分钟数，0 为取消 */
    static final int[] MINUTES = { 0, 15, 30, 60, 90 };

    private final TextView remaining;

    public ListeningBookTimer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        remaining = new TextView(context);
        addView(remaining);
        for (int minutes : MINUTES) {
            Button option = new Button(context);
            option.setText(minutes == 0 ? context.getString(R.string.listening_timer_off)
                    : context.getString(R.string.listening_timer_minutes, minutes));
            option.setTag(minutes);
            option.setOnClickListener(this);
            addView(option);
        }
        PlayerManager.getInstance().setTimerListener(this);
    }

    @Override
    public void onClick(View v) {
        int minutes = (Integer) v.getTag();
        // Milliseconds: 30 minutes sends 1800000, and 0 sends 0 to cancel.
        getContext().startService(new Intent(getContext(), PlayerService.class).setAction("changeclock")
                .putExtra("time_clock", minutes * 60000L));
        // Shows the full chosen time at once (30 minutes formats 1800 seconds) until the first
        // progress update; cancelling blanks the label.
        remaining.setText(minutes == 0 ? "" : TimeFormatter.formatSecondsAlt(minutes * 60L));
    }

    @Override
    public void onProgress(long progress) {
        // progress is in milliseconds and is converted to whole seconds for formatting.
        remaining.setText(TimeFormatter.formatSecondsAlt(progress / 1000L));
    }

    @Override
    public void onPlayStateChanged(PlayStateInfo playStateInfo) {
        remaining.setText("");
    }

    public void release() {
        // Clears the registration only if no newer timer has replaced this one.
        if (PlayerManager.getInstance().getTimerListener() == this) {
            PlayerManager.getInstance().setTimerListener(null);
        }
    }
}
