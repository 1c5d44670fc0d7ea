/*
 * Tracks the login presenters that were started so cancelAll can release them together. After
 * release their replies are no longer delivered, the list is emptied and LoginInfo.loginRunning is
 * reset. add and cancelAll share the class lock.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.presenter.AbsPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行中的登录请求；cancelAll 不再等待它们的回复
 */
public final class LoginTask
{
    private static final List<AbsPresenter> running = new ArrayList<AbsPresenter>();

    private LoginTask()
    {
    }

    static synchronized void add(AbsPresenter presenter)
    {
        running.add(presenter);
    }

    public static synchronized void cancelAll()
    {
        for (AbsPresenter presenter : running)
        {
            presenter.release();
        }
        running.clear();
        LoginInfo.loginRunning = false;
    }
}
