package com.obletec.bplusc.view;

import android.view.View;

/**
 *听书按钮
 * 
 * @see CMTitleBar
 * 
 */
final class ListeningClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * Instantiates a new listening click listener.
     * 
     * @param titleBar the title bar
     */
    ListeningClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * The cast happens per click, so whatever listener the title bar holds now must implement
     * TitleBarActions.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onListeningClickListener();
    }
}
