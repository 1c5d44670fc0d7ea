/*
 * Holds the theme switches as a lazily made singleton. Day and night only store the flag in
 * AppConfig and save it. Eye protection also stores its flag and then sets or clears an overlay on
 * the window of every activity in CMActivity.activityList.
 */
package com.obletec.bplusc.reader.theme;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;

/**
 * 日间/夜间主题与护眼模式：状态保存在 AppConfig，护眼模式在打开的界面上盖一层暖色滤镜
 */
public final class ReaderThemeManager
{
    /** 护眼滤镜的颜色（半透明暖黄） */
    private static final int EYE_FILTER_COLOR = 0x33FFB300;

    private static ReaderThemeManager instance;

    private ReaderThemeManager()
    {
    }

    /**
     * synchronized so that two threads calling this for the first time share one instance.
     */
    public static synchronized ReaderThemeManager getInstance()
    {
        if (instance == null)
        {
            instance = new ReaderThemeManager();
        }
        return instance;
    }

    public void switchToNightTheme()
    {
        AppConfig.setNightMode(true);
        AppConfig.save();
    }

    public void switchToDayTheme()
    {
        AppConfig.setNightMode(false);
        AppConfig.save();
    }

    public void openEyeProtection()
    {
        AppConfig.setEyeProtectionOn(true);
        AppConfig.save();
        applyEyeFilter(true);
    }

    public void closeEyeProtection()
    {
        AppConfig.setEyeProtectionOn(false);
        AppConfig.save();
        applyEyeFilter(false);
    }

    private static void applyEyeFilter(boolean on)
    {
        // View.setForeground on a plain View exists only from API 23. Below that, only the saved
        // flag changes and no overlay is drawn.
        if (Build.VERSION.SDK_INT < 23)
        {
            return;
        }
        for (CMActivity activity : CMActivity.activityList)
        {
            // Each activity gets its own ColorDrawable, and null removes the overlay.
            activity.getWindow().getDecorView().setForeground(on ? new ColorDrawable(EYE_FILTER_COLOR) : null);
        }
    }

    public void release()
    {
        // The next getInstance call makes a fresh object. No state is lost, because the flags live
        // in AppConfig.
        instance = null;
    }
}
