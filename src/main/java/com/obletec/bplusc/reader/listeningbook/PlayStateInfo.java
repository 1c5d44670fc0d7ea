/*
 * Runs a sleep-timer countdown on the main looper. setTime records an end time on the uptime clock
 * and schedules this runnable. Each run reports the remaining milliseconds through onProgress,
 * then calls onPlayStateChanged once time runs out. stop cancels the pending run, and release also
 * drops the listener.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 定时关闭：setTime 设定多少毫秒后停止播放，每秒把剩余时间交给监听者 onProgress，时间到时
 * onPlayStateChanged；setTime(0) 取消
 */
public class PlayStateInfo implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PlayerEventListener listener;

    private long endTime;

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public void setTime(long time) {
        stop();
        if (time > 0) {
            endTime = SystemClock.uptimeMillis() + time;
            handler.postDelayed(this, 1000L);
        }
    }

    /** 剩余的毫秒数，未设定时为 0 */
    private long getRemainingTime() {
        return endTime == 0 ? 0 : Math.max(0, endTime - SystemClock.uptimeMillis());
    }

    public void stop() {
        handler.removeCallbacks(this);
        endTime = 0;
    }

    public void release() {
        stop();
        listener = null;
    }

    @Override
    public void run() {
        long remaining = getRemainingTime();
        if (remaining <= 0) {
            endTime = 0;
            if (listener != null) {
                listener.onPlayStateChanged(this);
            }
        } else {
            if (listener != null) {
                listener.onProgress(remaining);
            }
            // Waits at most one second, and less when under a second remains, so the last tick
            // lands on the end time. For example, 2500 ms left gives waits of 1000, 1000 and then
            // 500.
            handler.postDelayed(this, Math.min(1000L, remaining));
        }
    }
}
