/*
 * Settings screen with one checkbox that turns eye protection on or off. The box starts from
 * AppConfig.isEyeProtectionOn, and each change goes straight to ReaderThemeManager; nothing is
 * saved here.
 */
package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;

/**
 * 护眼设置：开关护眼模式（所有界面盖一层暖色滤镜）
 */
public class EyeProtectionSettingPage extends CMActivity implements CompoundButton.OnCheckedChangeListener
{
    CheckBox eyeProtection;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The window feature has to be requested before any content is added, so this comes before
        // setContentView; the single_title layout supplies its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        setTitleBarText(R.string.eye_protection_setting);
        eyeProtection = new CheckBox(this);
        eyeProtection.setText(R.string.eye_protection_mode);
        // The stored state is set before the listener is attached, so loading it does not fire
        // onCheckedChanged and reopen the filter.
        eyeProtection.setChecked(AppConfig.isEyeProtectionOn());
        eyeProtection.setOnCheckedChangeListener(this);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(eyeProtection);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean on)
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
}
