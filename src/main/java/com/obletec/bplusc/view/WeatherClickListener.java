package com.obletec.bplusc.view;

import android.view.View;

/**
 *标题栏天气按钮
 * 
 * @see CMTitleBar
 * 
 */
final class WeatherClickListener implements View.OnClickListener
{
    final CMTitleBar titleBar;

    /**
     * Instantiates a new weather click listener.
     * 
     * @param titleBar the title bar
     */
    WeatherClickListener(CMTitleBar titleBar)
    {
        this.titleBar = titleBar;
    }

    /**
     * Reads the title bar's listener on every click; a null listener throws NullPointerException,
     * a non-TitleBarActions one ClassCastException.
     */
    @Override
    public final void onClick(View v)
    {
        ((TitleBarActions) titleBar.titleBarListener).onWeatherClickListener();
    }
}
