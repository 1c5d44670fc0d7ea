/*
 * Reads the screen width and converts dp to pixels using the display metrics of the given context.
 */
package com.obletec.bplusc.view;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public final class DisplayUtil
{
    private DisplayUtil()
    {
    }

    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dipToPx(Context context, int dip)
    {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, which becomes 15, and at density 2.25 it gives 23.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
