/*
 * A Robolectric test checks that the settings checkboxes change AppConfig and keep their values.
 * It also checks that eye protection puts a foreground on the window's decor view and removes it
 * again. Both SettingCustomer and EyeProtectionSettingPage are tested, and tearDown empties the
 * static activity list.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    @After
    public void tearDown() {
        CMActivity.activityList.clear();
    }

    @Test
    public void settingsPageChangesAndSavesEachSetting() {
        Context context = RuntimeEnvironment.getApplication();
        // AppConfig is initialised before the activity is built.
        AppConfig.init(context);
        SettingCustomer page = Robolectric.buildActivity(SettingCustomer.class).setup().get();
        // The checkboxes are children of the first child of activity_content. Index 0 sets night
        // mode, 1 eye protection and 2 pausing downloads on exit, as the checks below show.
        LinearLayout list = (LinearLayout) ((FrameLayout) page.findViewById(R.id.activity_content)).getChildAt(0);
        ((CheckBox) list.getChildAt(0)).setChecked(true);
        ((CheckBox) list.getChildAt(1)).setChecked(true);
        ((CheckBox) list.getChildAt(2)).setChecked(false);

        // AppConfig is initialised again before the reads, so the values must outlast a fresh
        // init.
        AppConfig.init(context);
        assertTrue(AppConfig.isNightMode());
        assertTrue(AppConfig.isEyeProtectionOn());
        assertFalse(AppConfig.isPauseDownloadOnExit());
        assertNotNull(page.getWindow().getDecorView().getForeground());

        // The eye-protection page starts checked from the saved setting. Unchecking turns the
        // setting off and removes the foreground at once.
        EyeProtectionSettingPage eye = Robolectric.buildActivity(EyeProtectionSettingPage.class).setup().get();
        assertTrue(eye.eyeProtection.isChecked());
        eye.eyeProtection.setChecked(false);
        assertFalse(AppConfig.isEyeProtectionOn());
        assertNull(eye.getWindow().getDecorView().getForeground());
    }
}
