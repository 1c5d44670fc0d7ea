package com.obletec.bplusc.view;

import android.view.View;

/**
 *标题栏目录按钮
 * 
 * @see CMTitleBar
 * 
 */
final class CatalogClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * Instantiates a new catalog click listener.
     * 
     * @param titleBar the title bar
     */
    CatalogClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * The listener is read when clicked, not when built; it must then be a non-null
     * TitleBarActions.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onCatalogClickListener();
    }
}
