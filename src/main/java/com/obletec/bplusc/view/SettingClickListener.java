package com.obletec.bplusc.view;

import android.view.View;

/**
 *标题栏设置按钮
 * 
 * @see CMTitleBar
 * 
 */
final class SettingClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * Instantiates a new setting click listener.
     * 
     * @param titleBar the title bar
     */
    SettingClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * The title bar's listener is read on each click and must implement TitleBarActions; otherwise
     * this throws ClassCastException.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onSettingClickListener();
    }
}
