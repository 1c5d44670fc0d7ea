/*
 * Base activity for the app's screens. Each instance adds itself to the static activityList in
 * onCreate and leaves it in onDestroy, which lets popAllActivity and popAllActivityExceptOne
 * finish screens from anywhere. After every content change it looks up the title bar, registers
 * itself as its listener and forwards the setter calls to it. Every setter does nothing while no
 * CMTitleBar has been found. A static resumedCount, shared by all subclasses, counts the screens
 * that are between onResume and onPause.
 */
package com.obletec.bplusc.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.briremex.client.R;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.util.Analytics;
import com.obletec.bplusc.view.CMTitleBar;
import com.obletec.bplusc.view.TitleBarActions;
import com.obletec.bplusc.websearch.WebSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用界面的基类：记录打开的界面，管理布局中的标题栏并处理其按钮
 */
public class CMActivity extends FragmentActivity implements TitleBarActions
{
    /** 当前打开的界面 */
    public static List<CMActivity> activityList = new ArrayList<CMActivity>();

    /**
     * Null until a layout with a CMTitleBar under the title_bar id is set, and null again after
     * clear().
     */
    private CMTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityList.add(this);
    }

    @Override
    protected void onDestroy()
    {
        // Removing the activity here limits the list to screens that have not been destroyed.
        activityList.remove(this);
        super.onDestroy();
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        // onContentChanged runs after each setContentView, so the title bar is looked up again
        // whenever the layout is replaced.
        initTitleView(getWindow().getDecorView());
    }

    /**
     * 在视图中查找标题栏，由本界面处理它的按钮
     */
    public void initTitleView(View view)
    {
        View bar = view.findViewById(R.id.title_bar);
        // A view with that id that is not a CMTitleBar, or no such view at all, leaves the
        // previous titleBar in place.
        if (bar instanceof CMTitleBar)
        {
            titleBar = (CMTitleBar) bar;
            titleBar.setTitleBarListener(this);
        }
    }

    public void setTitleBarText(String text)
    {
        if (titleBar != null)
        {
            titleBar.setTitle(text);
        }
    }

    public void setTitleBarText(int resId)
    {
        setTitleBarText(getString(resId));
    }

    public void setTitleBarVisibility(int visibility)
    {
        if (titleBar != null)
        {
            titleBar.setVisibility(visibility);
        }
    }

    private void setButtonVisibility(int id, int visibility)
    {
        if (titleBar != null)
        {
            titleBar.setButtonVisibility(id, visibility);
        }
    }

    public void setTitleBarBackVisibility(int visibility)
    {
        setButtonVisibility(R.id.title_bar_back, visibility);
    }

    public void setTitleBarSearchVisibility(int visibility)
    {
        setButtonVisibility(R.id.title_bar_search, visibility);
    }

    public void setTitleBarMenuVisibility(int visibility)
    {
        setButtonVisibility(R.id.title_bar_menu, visibility);
    }

    public void setTitleBarSettingVisibility(int visibility)
    {
        setButtonVisibility(R.id.title_bar_setting, visibility);
    }

    public void setTitleBarListeningVisibility(int visibility)
    {
        setButtonVisibility(R.id.title_bar_listening, visibility);
    }

    public void setTitleBarBookStoreVisibility(int visibility)
    {
        setButtonVisibility(R.id.title_bar_bookstore, visibility);
    }

    public void setTitleBarListeningStartAnimation()
    {
        if (titleBar != null)
        {
            titleBar.startListeningAnimation();
        }
    }

    public void setTitleBarListeningStopAnimation()
    {
        if (titleBar != null)
        {
            titleBar.stopListeningAnimation();
        }
    }

    @Override
    public void onBackClickListener()
    {
        // The title bar's back button closes only this screen.
        finish();
    }

    @Override
    public void onBookStoreClickListener()
    {
    }

    @Override
    public void onCatalogClickListener()
    {
    }

    @Override
    public void onListeningClickListener()
    {
    }

    @Override
    public void onMenuClickListener()
    {
    }

    /** 默认打开网络搜索 */
    @Override
    public void onSearchClickListener()
    {
        startActivity(new Intent(this, WebSearchActivity.class));
    }

    /** 默认打开设置 */
    @Override
    public void onSettingClickListener()
    {
        startActivity(new Intent(this, SettingCustomer.class));
    }

    @Override
    public void onWeatherClickListener()
    {
    }

    @Override
    public void onWlanRegistClickListener()
    {
    }

    /** 释放界面持有的标题栏 */
    public void clear()
    {
        titleBar = null;
    }

    /** 处于前台（已 onResume 未 onPause）的界面数 */
    private static int resumedCount;

    @Override
    protected void onResume()
    {
        super.onResume();
        // The field is static, so this counts across all subclasses; when switching screens the
        // old one pauses before the new one resumes, so the count can be 0 for a moment.
        resumedCount++;
    }

    @Override
    protected void onPause()
    {
        resumedCount--;
        super.onPause();
    }

    /** 应用有界面在前台 */
    public boolean isAppOnForeground()
    {
        return resumedCount > 0;
    }

    /** 主界面的底部导航栏，不在本界面时为 null */
    public View getLocalBottomNavigationVisible()
    {
        // findViewById returns null when the current layout has no bottom_navigation_view.
        return findViewById(R.id.bottom_navigation_view);
    }

    /** 关闭除本界面外的全部界面 */
    public void popAllActivityExceptOne()
    {
        // The loop runs over a copy, so changes to activityList while screens are being finished
        // do not disturb the iteration.
        for (CMActivity activity : new ArrayList<CMActivity>(activityList))
        {
            if (activity != this)
            {
                activity.finish();
            }
        }
    }

    /** 关闭全部界面 */
    public static void popAllActivity()
    {
        for (CMActivity activity : new ArrayList<CMActivity>(activityList))
        {
            activity.finish();
        }
    }

    /** 统计：计时事件开始 */
    public void onKVEventStart(String eventId, String label)
    {
        // Pairs with onKVEventEnd, which passes the same event id and label to
        // Analytics.recordTime.
        Analytics.trackTimedEvent(this, eventId, label);
    }

    /** 统计：计时事件结束 */
    public void onKVEventEnd(String eventId, String label)
    {
        Analytics.recordTime(this, eventId, label);
    }

    /** 统计：一次事件 */
    public void startTrackOnEvent(String eventId, String label)
    {
        Analytics.onEvent(this, eventId, label);
    }
}
