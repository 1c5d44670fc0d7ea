package com.obletec.bplusc.view;

import android.view.View;

/**
 * 标题栏菜单按钮
 * 
 * @see CMTitleBar
 * 
 */
final class MenuClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * Instantiates a new menu click listener.
     * 
     * @param titleBar the title bar
     */
    MenuClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * Each click casts the title bar's current listener to TitleBarActions, so it must implement
     * that interface.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onMenuClickListener();
    }
}
