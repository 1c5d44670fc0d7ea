package com.obletec.bplusc.gexin;

import android.content.Context;

import com.obletec.bplusc.util.Analytics;

/**
 * Stand-in for the push service's state report (Getui): the app reports on exit whether pushes can
 * reach this user (code) and why not (reason). No push service runs here; the report is counted
 * with the app's events.
 */
public final class PushReporter
{
    private PushReporter()
    {
    }

    public static void report(Context context, int code, int reason)
    {
        Analytics.onEvent(context, "push_state", code + ":" + reason);
    }
}
