/*
 * Static slot for one floating view, read with getView and replaced with setView. Passing null
 * clears the slot, and setting a new view does nothing to the old one.
 */
package com.obletec.bplusc.view;

import android.view.View;

/**
 * 应用当前浮在界面上的窗口（如书架的 VIP 浮标），没有时为 null
 */
public final class FloatWindow
{
    private static View view;

    private FloatWindow()
    {
    }

    public static View getView()
    {
        return view;
    }

    public static void setView(View floating)
    {
        view = floating;
    }
}
