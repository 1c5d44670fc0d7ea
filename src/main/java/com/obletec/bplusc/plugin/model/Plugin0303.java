/*
 * Describes FONT plugin 0303, which the base class treats as installed when its external-storage
 * folder contains a .ttf file. It is in use exactly when AppConfig.getFontName() equals the string
 * that getPackageName returns, which decides between USING and CAN_USE. The disabled icon keeps
 * the base default of 0.
 */
package com.obletec.bplusc.plugin.model;

import com.briremex.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginType;

/**
 * 圆体字体插件
 */
public class Plugin0303 extends AbsPluginBuilder {
    @Override
    protected final String getPluginId() {
        return "0303";
    }

    @Override
    protected final String getPackageName() {
        return "羿创优圆K Regular";
    }

    @Override
    protected final String getPluginPath() {
        return "/sdcard/com.briremex.client/Fonts/yuan0303/";
    }

    @Override
    protected final String getSizeText() {
        return "4.00M";
    }

    @Override
    protected final int getIconRes() {
        return R.drawable.font_yuanti_example;
    }

    @Override
    protected final int getNameRes() {
        return R.string.plug_in_name_0303_yuanti;
    }

    @Override
    protected final PluginType getPluginType() {
        return PluginType.FONT;
    }

    @Override
    protected final boolean isInUse() {
        return AppConfig.getFontName().equals("羿创优圆K Regular");
    }
}
