/*
 * Describes ZIP plugin 0402, a TTS voice package whose external-storage folder must be non-empty
 * for it to count as installed. isInUse holds only while AppConfig.getTtsVoiceType() is 1, which
 * complements Plugin0401's check for 0.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginType;

/**
 * TTS音库插件
 */
public class Plugin0402 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0402";
    }

    @Override
    protected final String getPackageName() {
        return "";
    }

    @Override
	protected final String getPluginPath() {
		// The trailing slash lets the base class append manifest.xml directly.
		return "/sdcard/com.briremex.client/TTS/female/";
	}

    @Override
    protected final String getSizeText() {
        return "4.22M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.tts_female_icon;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_0402_female;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.ZIP_PLUG_IN;
    }

    @Override
    protected final boolean isInUse() {
        return AppConfig.getTtsVoiceType() == 1;
    }
}
