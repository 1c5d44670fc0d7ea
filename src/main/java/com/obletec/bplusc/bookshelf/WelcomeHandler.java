/*
 * Ends the welcome page when message 0 arrives, but only while the view still has a listener;
 * other codes are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 欢迎页最后一张显示够了：结束欢迎页（已释放的欢迎页不再处理）
 */
final class WelcomeHandler extends Handler
{
    final WelcomePageView view;

    WelcomeHandler(WelcomePageView view)
    {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0 && view.listener != null)
        {
            view.listener.handleWelcome();
        }
    }
}
