/*
 * Shows one floating view in a system window for a limited time. getInstance keeps a single static
 * instance, and show adds the view to the window manager and schedules a TimeoutHandler message.
 * dismiss, reached by timeout, by tap or by a caller, removes the view and reports to the event
 * handler. dismiss also clears instance, so the next getInstance builds a fresh object.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.FloatWindow;

public final class VipFloatView
{
    public static VipFloatView instance;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams layoutParams;
    boolean expanded;
    private long mTimeout = 30000L;
    private Handler mHandler = new TimeoutHandler(this);
    private Context mContext;
    View view;
    Handler eventHandler;

    private VipFloatView(Context context, View view, Handler eventHandler)
    {
        this.mContext = context;
        this.mTimeout = 30000L;
        this.view = view;
        this.eventHandler = eventHandler;
    }

    /**
     * An existing instance is returned unchanged, so the arguments of a second call made before
     * dismiss are ignored.
     */
    public static VipFloatView getInstance(Context context, View view, Handler eventHandler)
    {
        VipFloatView floatView;
        if (instance != null)
        {
            floatView = instance;
        }
        else
        {
            floatView = new VipFloatView(context, view, eventHandler);
            instance = floatView;
        }
        return floatView;
    }

    /**
     * True from the first getInstance until dismiss, even before show has added the view.
     */
    public static boolean isShowing()
    {
        return instance != null;
    }

    public final void show(WindowManager.LayoutParams layoutParams, boolean expanded)
    {
        this.layoutParams = layoutParams;
        this.expanded = expanded;
        // With null layout params, nothing is shown and no timeout is scheduled.
        if (this.layoutParams != null)
        {
            this.mWindowManager = ((WindowManager)LocalMainActivity.getInstance().getSystemService(Context.WINDOW_SERVICE));
            if (this.eventHandler != null)
                this.view.setOnClickListener(new FloatViewClickListener(this));
            // While the app is in the background, the view is added hidden; restoreVisibility
            // shows it later.
            if ((this.mContext instanceof CMActivity) && (!((CMActivity)this.mContext).isAppOnForeground()))
                this.view.setVisibility(View.GONE);
            try
            {
                this.mWindowManager.addView(this.view, this.layoutParams);
                FloatWindow.setView(this.view);
            }
            catch (Exception exception)
            {
                Logger.debug("zh.d", "[VipFloatView] e=" + exception.toString());
            }
            // Removes the view again once the timeout has passed.
            this.mHandler.sendEmptyMessageDelayed(0, this.mTimeout);
        }
    }

    public final void dismiss()
    {
        try
        {
            if (this.view != null)
                this.view.setVisibility(View.GONE);
            if (this.mWindowManager != null)
            {
                this.mWindowManager.removeView(this.view);
                this.view = null;
                this.mWindowManager = null;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // eventHandler must be non-null here; message 1 is sent even when removing the view
        // failed.
        this.eventHandler.sendEmptyMessage(1);
        this.layoutParams = null;
        // Cancels the pending timeout so that this instance is not dismissed a second time.
        this.mHandler.removeMessages(0);
        FloatWindow.setView(null);
        instance = null;
    }

    public final void restoreVisibility()
    {
        if ((this.view != null) && (this.view.getVisibility() != View.VISIBLE))
            this.view.setVisibility(View.VISIBLE);
    }

    public final void setView(View view)
    {
        this.view = view;
    }
}
