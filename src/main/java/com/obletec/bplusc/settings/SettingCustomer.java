/*
 * Settings screen with three checkboxes: night mode, eye protection and pausing downloads on exit.
 * addItem builds each box with its stored AppConfig value and this activity as listener, and
 * onCheckedChanged tells the boxes apart by reference. Theme changes go to ReaderThemeManager,
 * while the download option is written to AppConfig and saved at once.
 */
package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;

/**
 * 设置页（书架菜单“设置”）：夜间模式、护眼模式、退出时暂停下载
 */
public class SettingCustomer extends CMActivity implements CompoundButton.OnCheckedChangeListener
{
    private CheckBox nightMode;

    private CheckBox eyeProtection;

    private CheckBox pauseOnExit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        setTitleBarText(R.string.title_setting);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The order of these calls sets the top-to-bottom order on screen.
        nightMode = addItem(list, R.string.menu_night_mode, AppConfig.isNightMode());
        eyeProtection = addItem(list, R.string.eye_protection_mode, AppConfig.isEyeProtectionOn());
        pauseOnExit = addItem(list, R.string.setting_pause_download_on_exit, AppConfig.isPauseDownloadOnExit());
        ((FrameLayout) findViewById(R.id.activity_content)).addView(list);
    }

    /**
     * Creates a checkbox with the given string resource and initial state and adds it to list. It
     * returns the box so the caller can keep the reference that onCheckedChanged compares against.
     * setChecked runs before the listener is attached, so the initial state does not count as a
     * change.
     */
    private CheckBox addItem(LinearLayout list, int text, boolean checked)
    {
        CheckBox item = new CheckBox(this);
        item.setText(text);
        item.setChecked(checked);
        item.setOnCheckedChangeListener(this);
        list.addView(item);
        return item;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean on)
    {
        if (button == nightMode)
        {
            if (on)
            {
                ReaderThemeManager.getInstance().switchToNightTheme();
            }
            else
            {
                ReaderThemeManager.getInstance().switchToDayTheme();
            }
        }
        else if (button == eyeProtection)
        {
            if (on)
            {
                ReaderThemeManager.getInstance().openEyeProtection();
            }
            else
            {
                ReaderThemeManager.getInstance().closeEyeProtection();
            }
        }
        else
        {
            // Any box other than the first two is treated as the pause-on-exit option; save
            // follows the setter so the choice persists.
            AppConfig.setPauseDownloadOnExit(on);
            AppConfig.save();
        }
    }
}
