/*
 * Describes FONT plugin 0302, which is installed when a .ttf file appears in its external-storage
 * folder. isInUse compares AppConfig.getFontName() with the font name that getPackageName also
 * returns, so the state is USING only while that font is chosen. No disabled icon is overridden.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginType;

/**
 * 楷体字体插件
 */
public class Plugin0302 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0302";
    }

    @Override
    protected final String getPackageName() {
        return "汉仪楷体K Regular";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.briremex.client/Fonts/kai0302/";
    }

    @Override
    protected final String getSizeText() {
        return "9.32M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.font_kaiti_example;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_0302_kaiti;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.FONT;
    }

    @Override
    protected final boolean isInUse() {
        return AppConfig.getFontName().equals("汉仪楷体K Regular");
    }
}
