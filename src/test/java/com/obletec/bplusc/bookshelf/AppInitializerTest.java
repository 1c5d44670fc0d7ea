/*
 * Checks one run of AppInitializer.initialize against a prepared application. The run stores the
 * process id in the app_config preferences and creates the image folder. It deletes .cfg files
 * from the config folder but keeps other files, raises the plugin protocol version from 2.0 to
 * 3.0, and drops saved messages past an age limit. A second run shows that the .cfg clean-up does
 * not happen again.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obletec.bplusc.gexin.GexinMessage;
import com.obletec.bplusc.gexin.GexinMessageStore;
import com.obletec.bplusc.httpservice.store.PluginSettingsReader;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    /**
     * Builds a message whose only set field is its time, written as a string of epoch
     * milliseconds.
     */
    private static GexinMessage message(long time) {
        GexinMessage m = new GexinMessage();
        m.time = String.valueOf(time);
        return m;
    }

    @Test
    public void startUpPreparesStorageConfigAndDropsOldFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StorageUtils.init(app);
        File cfgDir = new File(StorageUtils.getCfgDirectory());
        cfgDir.mkdirs();
        File oldCfg = new File(cfgDir, "reader.cfg");
        File other = new File(cfgDir, "keep.txt");
        oldCfg.createNewFile();
        other.createNewFile();
        GexinMessageStore store = GexinMessageStore.getInstance(app);
        // One message two days old (2 * 24 * 3600 * 1000 ms back) and one from now; after
        // initialize one remains, so the age limit lies below two days.
        store.save(message(System.currentTimeMillis() - 2L * 24 * 3600 * 1000));
        store.save(message(System.currentTimeMillis()));
        PluginSettingsReader.protocolVersion = "2.0";

        AppInitializer.initialize(app);

        assertEquals(android.os.Process.myPid(),
                app.getSharedPreferences("app_config", Context.MODE_PRIVATE).getInt("pid", 0));
        assertTrue(new File(StorageUtils.getImageDir()).isDirectory());
        assertFalse(oldCfg.exists());
        assertTrue(other.exists());
        assertEquals("3.0", PluginSettingsReader.protocolVersion);
        List<GexinMessage> left = store.query("date");
        assertEquals(1, left.size());

        // the .cfg clean-up runs once only
        File newCfg = new File(cfgDir, "later.cfg");
        newCfg.createNewFile();
        // The second run leaves the freshly made later.cfg in place.
        AppInitializer.initialize(app);
        assertTrue(newCfg.exists());
    }
}
