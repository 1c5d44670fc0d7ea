/*
 * Builds a radio group in code with one button per voice and keeps the saved voice type in
 * AppConfig in step with its selection. Each button's ID is its voice type plus one, so type 0
 * (male) is button 1 and type 1 (female) is button 2.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;

/**
 * 朗读设置：选用男声（插件 0401）或女声（0402）朗读
 */
public class TTSManagement extends CMActivity implements RadioGroup.OnCheckedChangeListener
{
    RadioGroup voices;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        setTitleBarText(R.string.tts_title);
        voices = new RadioGroup(this);
        int[] names = {R.string.plug_in_name_0401_male, R.string.plug_in_name_0402_female};
        for (int type = 0; type < names.length; type++)
        {
            RadioButton voice = new RadioButton(this);
            voice.setId(type + 1);
            voice.setText(names[type]);
            voices.addView(voice);
        }
        // The listener is attached after the initial check, so restoring the saved choice does not
        // write it straight back to AppConfig.
        voices.check(AppConfig.getTtsVoiceType() + 1);
        voices.setOnCheckedChangeListener(this);
        ((FrameLayout) findViewById(R.id.activity_content)).addView(voices);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Turns the button ID back into a voice type (button 2 gives 1) and saves at once.
        AppConfig.setTtsVoiceType(checkedId - 1);
        AppConfig.save();
    }
}
