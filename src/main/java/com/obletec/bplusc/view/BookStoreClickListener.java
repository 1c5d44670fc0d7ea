package com.obletec.bplusc.view;

import android.view.View;

/**
 * 标题栏书城按钮
 * 
 * @see CMTitleBar
 * 
 */
final class BookStoreClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * Instantiates a new book store click listener.
     * 
     * @param titleBar the title bar
     */
    BookStoreClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * The listener is not captured at construction; a title bar listener set later is the one
     * called here.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onBookStoreClickListener();
    }
}
