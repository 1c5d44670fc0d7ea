/*
 * Checks how Plugin classes fill PluginInfoData from what they find: an installed package for
 * Plugin0204, entries in the "plugin_settings" preferences for Plugin0203 and Plugin0202, and font
 * files on disk plus the configured font name for Plugin0302. setUp initialises
 * PluginSettingsReader and AppConfig with the test context before any load. store writes
 * preference keys of the form "<id>.<name>".
 */
package com.obletec.bplusc.plugin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.store.PluginSettingsReader;
import com.obletec.bplusc.plugin.PluginState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest
{
    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        PluginSettingsReader.init(context);
        AppConfig.init(context);
    }

    /**
     * keyValues must alternate key and value. An odd count makes keyValues[i + 1] go out of
     * bounds. commit writes synchronously, so the next load sees the values.
     */
    private void store(String id, String... keyValues)
    {
        android.content.SharedPreferences.Editor e = context
                .getSharedPreferences("plugin_settings", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2)
        {
            e.putString(id + "." + keyValues[i], keyValues[i + 1]);
        }
        e.commit();
    }

    @Test
    public void statesComeFromPackagesAndStoredDownloads() throws Exception
    {
        PluginInfoData office = new Plugin0204().loadPluginInfo(context);
        // With no matching package installed, the office plugin is not installed and can be
        // downloaded.
        assertFalse(office.installed);
        assertEquals(PluginState.CAN_DOWNLOAD, office.state);

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.ophone.reader.office";
        pi.versionName = "2.1";
        // Once the shadow package manager reports the package, the plugin is installed, reports
        // version 2.1 and is in use.
        shadowOf(context.getPackageManager()).installPackage(pi);
        office = new Plugin0204().loadPluginInfo(context);
        assertTrue(office.installed);
        assertEquals("2.1", office.versionName);
        assertEquals(PluginState.USING, office.state);

        File apk = File.createTempFile("pdf", ".zip");
        // A total equal to the downloaded size, with an existing local file, makes the plugin
        // installable.
        store("0203", "totalSize", "2.84", "downloadSize", "2.84", "localPath", apk.getPath());
        assertEquals(PluginState.CAN_INSTALL, new Plugin0203().loadPluginInfo(context).state);
        apk.delete();
        // After the file is deleted, the same stored entries give CAN_DOWNLOAD and a download size
        // of "0.0".
        PluginInfoData pdf = new Plugin0203().loadPluginInfo(context);
        assertEquals(PluginState.CAN_DOWNLOAD, pdf.state);
        assertEquals("0.0", pdf.downloadSize);

        // Status "1" with a partial size (1.20 of 5.35) reads as downloading. Status "0" reads as
        // paused, and the other keys written here stay in place.
        store("0202", "totalSize", "5.35", "downloadSize", "1.20", "status", "1", "url", "http://x/v.zip");
        PluginInfoData video = new Plugin0202().loadPluginInfo(context);
        assertEquals(PluginState.DOWNLOADING, video.state);
        assertEquals("http://x/v.zip", video.url);
        store("0202", "status", "0");
        assertEquals(PluginState.PAUSE, new Plugin0202().loadPluginInfo(context).state);
    }

    @Test
    public void fontIsInstalledByItsFileAndInUseByTheConfiguredName() throws Exception
    {
        // Plugin0302 is treated as installed when kai.ttf exists in this directory. The version
        // comes from updateVersion in manifest.xml, here 1.3.
        File dir = new File("/sdcard/com.briremex.client/Fonts/kai0302/");
        dir.mkdirs();
        File ttf = new File(dir, "kai.ttf");
        File manifest = new File(dir, "manifest.xml");
        try
        {
            new FileWriter(ttf).append("font").close();
            new FileWriter(manifest).append("<plugin><updateVersion>1.3</updateVersion></plugin>").close();
            PluginInfoData kai = new Plugin0302().loadPluginInfo(context);
            assertTrue(kai.installed);
            assertEquals("1.3", kai.versionName);
            assertEquals(PluginState.CAN_USE, kai.state);

            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                    .putString("fontName", "汉仪楷体K Regular").commit();
            // AppConfig is initialised again so that it reads the fontName just written. A
            // matching name turns CAN_USE into USING.
            AppConfig.init(context);
            assertEquals(PluginState.USING, new Plugin0302().loadPluginInfo(context).state);
        }
        finally
        {
            // Only the two files are removed. The directory made by mkdirs is left in place.
            ttf.delete();
            manifest.delete();
        }
    }
}
