/*
 * Describes ZIP plugin 0401, a TTS voice package under external storage, which is installed once
 * its folder has any entry. isInUse is true only while AppConfig.getTtsVoiceType() is 0.
 * Plugin0402 checks for 1, so at most one of the two shows as USING.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginType;

/**
 * TTS音库插件
 */
public class Plugin0401 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0401";
    }

    @Override
    protected final String getPackageName() {
        return "";
    }
    
    @Override
	protected final String getPluginPath() {
		// The trailing slash lets the base class build the manifest.xml path by plain appending.
		return "/sdcard/com.briremex.client/TTS/male/";
	}

    @Override
    protected final String getSizeText() {
        return "3.36M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.tts_male_icon;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_0401_male;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        return AppConfig.getTtsVoiceType() == 0;
    }
}
