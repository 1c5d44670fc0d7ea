/*
 * Process-wide singleton Handler that coordinates what the main screen shows on entry: it ends the
 * SMS wakeup state on a normal or external start, shows and records the shelf guide, and on the
 * first launch of a day puts a VIP floating label over the shelf. The float view posts its events
 * back to this handler, which forgets the view on what 1 and switches to the personal tab on any
 * other code. release() clears the guide, queued messages and the singleton, so the next
 * getInstance() builds a fresh object.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;

/**
 * 唤醒：从外部唤醒（短信链接、分享页、下载通知）进入主界面时打开要去的标签页；书架上的一次性引导；
 * 每天第一次进入时书架上浮出 VIP 浮标，点开个人中心（会员专区），30 秒后自动消失。
 */
final class WakeupManager extends Handler
{
    private static WakeupManager instance;

    /** 引导正在显示 */
    boolean guideShowing;

    /** 书架上的 VIP 浮标 */
    VipFloatView vipFloatView;

    private ScrawlDialog guide;

    static synchronized WakeupManager getInstance()
    {
        if (instance == null)
        {
            instance = new WakeupManager();
        }
        return instance;
    }

    /** 启动时：还没有显示引导 */
    void prepare()
    {
        guideShowing = false;
    }

    /** 正常启动，不是被唤醒 */
    void startNormal()
    {
        SMS_wakeup.finishWakeup();
    }

    /** 被唤醒：分享页和下载通知回到书架，其余去漫画（书城）页 */
    void handleWakeup(Intent intent)
    {
        if (LocalMainActivity.getInstance() != null)
        {
            LocalMainActivity.getInstance().showDefaultTab();
        }
        SMS_wakeup.finishWakeup();
    }

    void showGuide(Context context)
    {
        guide = new ScrawlDialog(context, "3");
        guide.show();
        // The shown flag is stored and saved at once, so it is kept even if the app is closed
        // while the guide is up.
        guideShowing = true;
        AppConfig.setGuideShown(true);
        AppConfig.save();
    }

    void dismissGuide()
    {
        if (guide != null)
        {
            guide.dismissDialog();
            guide = null;
        }
        guideShowing = false;
    }

    /** 从其他界面回到主界面：浮标重新显示 */
    void handleResult(int resultCode)
    {
        if (vipFloatView != null && VipFloatView.isShowing())
        {
            vipFloatView.restoreVisibility();
        }
    }

    /** 欢迎页之后：当天第一次进入时显示 VIP 浮标 */
    void startCheck()
    {
        LocalMainActivity main = LocalMainActivity.getInstance();
        // Nothing is added when the main activity is gone, when this is not the day's first
        // launch, or when a float is already showing.
        if (main == null || !LocalMainActivity.isFirstLaunchToday() || VipFloatView.isShowing())
        {
            return;
        }
        TextView view = new TextView(main);
        view.setText(R.string.member_vip);
        view.setBackgroundColor(main.getResources().getColor(R.color.member_bg));
        view.setPadding(24, 16, 24, 16);
        // A panel window that takes no focus, so the activity underneath keeps key input.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Raised a fifth of the screen height above the bottom edge, e.g. 384 px on a 1920 px tall
        // display.
        params.y = main.getResources().getDisplayMetrics().heightPixels / 5;
        vipFloatView = VipFloatView.getInstance(main, view, this);
        vipFloatView.show(params, false);
    }

    /** 浮标的事件：0、3 点开（收起、展开时），1 已消失 */
    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            vipFloatView = null;
        }
        else if (LocalMainActivity.getInstance() != null)
        {
            LocalMainActivity.getInstance().showPersonalTab();
        }
    }

    void release()
    {
        dismissGuide();
        // Dropping queued messages keeps a late float event from being handled after release.
        removeCallbacksAndMessages(null);
        instance = null;
    }
}
