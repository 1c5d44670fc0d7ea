/*
 * Static holder for the application context, and builder of paths under the external storage root.
 * init sets the context and release clears it. getContext falls back to the first entry of
 * CMActivity.activityList when no context was set. Every directory getter derives from getAppDir
 * and ends in "/".
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.os.Environment;

import com.obletec.bplusc.app.CMActivity;

import java.io.File;

/**
 * 存储路径：应用目录在外部存储根目录下的 com.briremex.client，并保存应用的 Context
 */
public final class StorageUtils
{
    private static Context context;

    private StorageUtils()
    {
    }

    public static void init(Context ctx)
    {
        context = ctx.getApplicationContext();
    }

    public static void release(Context ctx)
    {
        // The context is cleared only when it is the caller's application context; otherwise it is
        // kept.
        if (context == ctx.getApplicationContext())
        {
            context = null;
        }
    }

    /**
     * 应用的 Context；未 init 时取最近打开的界面所属的应用
     */
    public static Context getContext()
    {
        if (context == null && !CMActivity.activityList.isEmpty())
        {
            // The fallback is cached, so later calls keep returning it after that activity closes,
            // until release clears it.
            context = CMActivity.activityList.get(0).getApplicationContext();
        }
        return context;
    }

    /** 外部存储根目录，末尾不带 "/" */
    public static String getStorageRoot()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

    private static String getAppDir()
    {
        // A root of "/sdcard" gives "/sdcard/com.briremex.client/", and the image directory
        // becomes "/sdcard/com.briremex.client/.Images/".
        return getStorageRoot() + "/com.briremex.client/";
    }

    public static String getImageDir()
    {
        return getAppDir() + ".Images/";
    }

    public static String getCachePath()
    {
        return getAppDir() + "cache/";
    }

    public static String getCfgDirectory()
    {
        return getAppDir() + "config/";
    }

    /** 地址最后一个 "/" 之后、"?" 之前的部分；没有时返回 null */
    public static String getFileName(String url)
    {
        if (url == null)
        {
            return null;
        }
        int end = url.indexOf('?');
        String path = end < 0 ? url : url.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() == 0 ? null : name;
    }

    public static boolean fileExists(String path)
    {
        return path != null && new File(path).exists();
    }

    /** 删除图片目录中下载中断留下的空文件 */
    public static void cleanImages()
    {
        File[] files = new File(getImageDir()).listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                // Only zero-length regular files are removed; subdirectories and non-empty files
                // stay. A missing directory makes listFiles return null, and the null check above
                // skips it.
                if (f.isFile() && f.length() == 0)
                {
                    f.delete();
                }
            }
        }
    }
}
