package com.obletec.bplusc.view;

import android.view.View;

/**
 * 搜索按钮
 * 
 * @see CMTitleBar
 * 
 */
final class SearchClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * Instantiates a new search click listener.
     * 
     * @param titleBar the title bar
     */
    SearchClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * Fails with ClassCastException unless the title bar's current listener implements
     * TitleBarActions; null gives NullPointerException instead.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onSearchClickListener();
    }
}
