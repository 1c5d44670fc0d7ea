/*
 * Records events in memory and in the debug log. onEvent increments a per-event count, and flush
 * logs all counts and then resets them. trackTimedEvent and recordTime pair up by event id to log
 * an elapsed time through onEvent. The static methods synchronize on the class.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件记录。外部统计服务的本地替身：只在本地计数并写日志（android.util.Log），不联网上报
 */
public final class Analytics
{
    private static final String TAG = "Analytics";

    /** 是否记录统计事件 */
    public static boolean enabled = true;

    private static final Analytics instance = new Analytics();

    private static final Map<String, Integer> counts = new HashMap<String, Integer>();

    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    private Analytics()
    {
    }

    public static Analytics getInstance()
    {
        return instance;
    }

    public static synchronized void onEvent(Context context, String eventId, String label)
    {
        if (enabled)
        {
            Integer n = counts.get(eventId);
            // The first occurrence of an id stores 1, and each later one adds 1.
            counts.put(eventId, n == null ? 1 : n + 1);
            Log.d(TAG, eventId + " " + label);
        }
    }

    /** 计时事件开始 */
    public static synchronized void trackTimedEvent(Context context, String eventId, String label)
    {
        if (enabled)
        {
            // A second start for the same id replaces the earlier start time.
            startTimes.put(eventId, System.currentTimeMillis());
        }
    }

    /** 计时事件结束，记录从开始到现在的毫秒数 */
    public static synchronized void recordTime(Context context, String eventId, String label)
    {
        // The start time is removed even while recording is disabled, so a later recordTime
        // without a new start logs nothing. A start at 1000 ms and an end at 1250 ms log the label
        // followed by "250ms".
        Long start = startTimes.remove(eventId);
        if (enabled && start != null)
        {
            onEvent(context, eventId, label + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /** 输出并清空计数 */
    public synchronized void flush()
    {
        Log.i(TAG, counts.toString());
        counts.clear();
    }
}
