/*
 * Runs the startup work for the app process. It sets up storage, configuration, presenters, error
 * messages and read records. It stores the process id, status bar height and screen-off timeout in
 * AppConfig, saving after the pid and again after the height. It deletes leftover .cfg files while
 * AppConfig asks for it and picks the protocol version string from the platform API level. It
 * deletes stored messages whose time falls before today's midnight.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseConfig;
import com.obletec.bplusc.gexin.GexinMessage;
import com.obletec.bplusc.gexin.GexinMessageStore;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.httpservice.store.PluginSettingsReader;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StartupHelper;
import com.obletec.bplusc.util.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public final class AppInitializer
{
    public static void initialize(Context context)
    {
        // Storage has to be set up before cleanCfgFiles asks StorageUtils for the cfg directory
        // further down.
        StorageUtils.init(context.getApplicationContext());

        AppConfig.init(context);

        int pid = android.os.Process.myPid();
        AppConfig.setPid(pid);
        AppConfig.save();

        // mkdir creates only the last path element, so the parent directory must already exist for
        // this to succeed.
        File dataTempDir = new File("/data/data/com.obletec.bplusc/temp");
        if (!dataTempDir.exists())
        {
            dataTempDir.mkdir();
        }

        AbsPresenter.init(context.getApplicationContext());

        ErrorMessages.init(context.getApplicationContext());

        StartupHelper.prepare();

        ReadRecordManager.getInstance(context).load();

        boolean isDebugLog = DatabaseConfig.debug;

        int statusBarHeight = 0;
        try {
            // The height is read by reflection from the platform's internal dimen resource class;
            // any exception on the way leaves it at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a resource id, which getDimensionPixelSize then turns into pixels
            // for this device.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // AppConfig is initialized again only when it reports not initialized, before the height
        // is stored and saved.
        if (!AppConfig.isInitialized())
        {
            AppConfig.init(context);
        }
        AppConfig.setStatusBarHeight(statusBarHeight);
        AppConfig.save();

        cleanCfgFiles();

        // API levels below 9 get protocol "2.0"; every other level gets "3.0".
        if(Build.VERSION.SDK_INT < 9)
        {
            PluginSettingsReader.protocolVersion = "2.0";
        }
        else
        {
            PluginSettingsReader.protocolVersion = "3.0";
        }

        purgeExpiredMessages(context);
        
        try {
            // SCREEN_OFF_TIMEOUT is given in milliseconds; when the setting is missing, the
            // exception is printed and AppConfig keeps its previous value.
            int sysScrOutTime = Settings.System.getInt(context.
                    getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            
            AppConfig.setScreenOffTimeout(sysScrOutTime);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes leftover .cfg files.
     */
    private static void cleanCfgFiles()
    {
        // Runs only while AppConfig says cleanup is due, and marks it done afterwards even if the
        // directory does not exist.
        if(AppConfig.shouldCleanCfgFiles())
        {
            File dir = new File(StorageUtils.getCfgDirectory());
            if (dir.isDirectory())
            {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    // Only entries whose names end in ".cfg" are removed; other files in the
                    // directory stay.
                    if (files[i].getName().endsWith(".cfg") && files[i].exists())
                        files[i].delete();
                }
            }
            AppConfig.markCfgFilesCleaned();
        }
    }

    /**
     * validation of message whether time to expire.
     */
    private static void purgeExpiredMessages(Context context)
    {
        GexinMessageStore gexinManager = GexinMessageStore.getInstance(context);

        List<GexinMessage> gexinMessages = gexinManager.query("date");
        for (GexinMessage message : gexinMessages)
        {
            // message.time is epoch milliseconds in text form; a value that does not parse throws
            // NumberFormatException out of initialize.
            long time = Long.parseLong(message.time);

            // The calendar becomes today's 00:00:00.000 in the default time zone. A message
            // stamped at 23:59 yesterday is deleted; one stamped at 00:01 today is kept.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (time < calendar.getTimeInMillis())
            {
                gexinManager.delete(message);
            }
        }
    }
}
