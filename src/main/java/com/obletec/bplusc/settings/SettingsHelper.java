/*
 * Static helpers for the channel id in the manifest meta-data and for a private SharedPreferences
 * file named "settings". readSettings returns every stored entry, and saveSettings writes a map
 * back to the same file. The two round-trip only for the value types that saveSettings accepts.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Map;

/**
 * 读写用户设置（另存在 "settings" 中，退出时保存）和安装包的渠道信息
 */
public final class SettingsHelper
{
    private SettingsHelper()
    {
    }

    /** 清单中 meta-data "CHANNEL" 给出的渠道号，没有时为 null */
    public static String readChannelInfo(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            // An application with no meta-data at all has a null metaData bundle, so that case
            // returns null just as a missing key does.
            return info.metaData != null ? info.metaData.getString("CHANNEL") : null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static Map<String, ?> readSettings(Context context)
    {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll();
    }

    public static void saveSettings(Context context, Map<String, Object> settings)
    {
        android.content.SharedPreferences.Editor editor =
            context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        // Only Boolean and Integer values are written; values of other types, and null values, are
        // skipped. Keys absent from the map keep their stored values.
        for (Map.Entry<String, Object> e : settings.entrySet())
        {
            Object v = e.getValue();
            if (v instanceof Boolean)
            {
                editor.putBoolean(e.getKey(), (Boolean) v);
            }
            else if (v instanceof Integer)
            {
                editor.putInt(e.getKey(), (Integer) v);
            }
        }
        // commit writes synchronously and blocks until the file is written.
        editor.commit();
    }
}
