/*
 * Singleton that switches tabs on the main activity and does nothing when no main activity
 * instance exists. Page 6 opens the book tab at once. Any other page waits for
 * LoginHelper.checkLogin, whose action shows the comic tab for 1, the personal tab for 4 and the
 * book tab for everything else, including 5.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.login.LoginAction;
import com.obletec.bplusc.login.LoginHelper;

/**
 * 主界面标签页的跳转：1 漫画、4 个人中心、5 书城需要登录，登录后打开；6 从本地搜索去书城
 */
final class PageRouter
{
    private static final PageRouter instance = new PageRouter();

    static PageRouter getInstance()
    {
        return instance;
    }

    void navigate(Context context, final int page)
    {
        final LocalMainActivity main = LocalMainActivity.getInstance();
        if (main == null)
        {
            return;
        }
        if (page == 6)
        {
            main.showBookTab();
            return;
        }
        // Falls back to the main activity when no context is given.
        LoginHelper.checkLogin(context != null ? context : main, new LoginAction()
        {
            @Override
            public void execute()
            {
                if (page == 1)
                {
                    main.showComicTab();
                }
                else if (page == 4)
                {
                    main.showPersonalTab();
                }
                else
                {
                    main.showBookTab();
                }
            }
        });
    }
}
