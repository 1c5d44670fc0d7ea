/*
 * Describes FONT plugin 0304, whose folder on external storage must hold a .ttf file for it to
 * count as installed. isInUse checks AppConfig.getFontName() against the same name that
 * getPackageName gives, so USING follows the selected font. There is no disabled icon override.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginType;

/**
 * 黑体字体插件
 *
 */
public class Plugin0304 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0304";
    }

    @Override
    protected final String getPackageName() {
        return "汉仪旗黑-40简 Lightx";
    }

    @Override
	protected final String getPluginPath() {
		return "/sdcard/com.briremex.client/Fonts/hei0304/";
	}


    @Override
    protected final String getSizeText() {
        return "1.99M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.font_hei_example;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_0304_hei;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.FONT;
    }

    @Override
    protected final boolean isInUse() {
        return AppConfig.getFontName().equals("汉仪旗黑-40简 Lightx");
    }
}
