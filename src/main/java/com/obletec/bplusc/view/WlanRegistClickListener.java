/*
 * Forwards each click to the title bar's current titleBarListener, cast to TitleBarActions, by
 * calling its onWlanRegistClickListener method.
 */
package com.obletec.bplusc.view;

import android.view.View;

/**
 * WLAN注册按钮
 * 
 * @see CMTitleBar
 */
final class WlanRegistClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * @param titleBar the title bar
     */
    WlanRegistClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * The listener is read and cast at click time, so a listener that is not a TitleBarActions
     * throws ClassCastException only when clicked.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onWlanRegistClickListener();
    }
}
