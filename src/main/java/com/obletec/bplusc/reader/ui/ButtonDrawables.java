/*
 * Looks up drawables and colours through the application context passed to init. Before init is
 * called, it falls back to StorageUtils.getContext().
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.obletec.bplusc.util.StorageUtils;

/**
 * 按钮图片和颜色的取得
 */
public final class ButtonDrawables
{
    private static Context context;

    private ButtonDrawables()
    {
    }

    public static void init(Context ctx)
    {
        // The application context is stored, so this static field does not keep an activity alive.
        context = ctx.getApplicationContext();
    }

    private static Resources resources()
    {
        return (context != null ? context : StorageUtils.getContext()).getResources();
    }

    public static Drawable getDrawable(int resId)
    {
        // Uses the theme-less Resources.getDrawable(int).
        return resources().getDrawable(resId);
    }

    public static int getColor(int resId)
    {
        return resources().getColor(resId);
    }
}
